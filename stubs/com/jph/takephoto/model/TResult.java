/*
 * Stand-in for the TakePhoto library, which is not served here. The result of a take: its image.
 */
package com.jph.takephoto.model;

public class TResult {

	private final TImage image;

	public TResult(TImage image) {
		this.image = image;
	}

	public TImage getImage() {
		return image;
	}
}
