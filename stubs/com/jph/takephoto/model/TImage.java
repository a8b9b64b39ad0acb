/*
 * Stand-in for the TakePhoto library, which is not served here. A taken image: its path, and the
 * compressed file's.
 */
package com.jph.takephoto.model;

public class TImage {

	private final String originalPath;
	private String compressPath;

	public TImage(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	public boolean isCompressed() {
		return compressPath != null;
	}
}
