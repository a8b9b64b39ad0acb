/*
 * Stand-in for the TakePhoto library, which is not served here. The crop's aspect and output size.
 */
package com.jph.takephoto.model;

public class CropOptions {

	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	/**
	 * Set but never read, where TakePhoto reads it to choose its own crop screen over the
	 * system's.
	 */
	private boolean withOwnCrop;

	public int getAspectX() {
		return aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public int getOutputX() {
		return outputX;
	}

	public int getOutputY() {
		return outputY;
	}

	public static class Builder {
		private final CropOptions options = new CropOptions();

		public Builder setAspectX(int aspectX) {
			options.aspectX = aspectX;
			return this;
		}

		public Builder setAspectY(int aspectY) {
			options.aspectY = aspectY;
			return this;
		}

		public Builder setOutputX(int outputX) {
			options.outputX = outputX;
			return this;
		}

		public Builder setOutputY(int outputY) {
			options.outputY = outputY;
			return this;
		}

		public Builder setWithOwnCrop(boolean withOwnCrop) {
			options.withOwnCrop = withOwnCrop;
			return this;
		}

		public CropOptions create() {
			return options;
		}
	}
}
