/*
 * Stand-in for the TakePhoto library, which is not served here. The limits of a compression: the
 * longest side in pixels and the size in bytes.
 */
package com.jph.takephoto.compress;

public class CompressConfig {

	private int maxPixel;
	private int maxSize;
	/**
	 * Both switches start false, so a config that only sets limits compresses nothing, while
	 * TakePhoto's switches default to on.
	 */
	private boolean enableQualityCompress;
	private boolean enablePixelCompress;

	public int getMaxPixel() {
		return maxPixel;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public boolean isEnableQualityCompress() {
		return enableQualityCompress;
	}

	public boolean isEnablePixelCompress() {
		return enablePixelCompress;
	}

	public static class Builder {
		private final CompressConfig config = new CompressConfig();

		public Builder setMaxPixel(int maxPixel) {
			config.maxPixel = maxPixel;
			return this;
		}

		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		public Builder enableQualityCompress(boolean enable) {
			config.enableQualityCompress = enable;
			return this;
		}

		public Builder enablePixelCompress(boolean enable) {
			config.enablePixelCompress = enable;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
