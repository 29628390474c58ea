/*
 * Describes an image folder by name, path, logo and image count, with no logic tying them
 * together.
 */
package com.welrito.buytime.http.model;

public class PhotoFolderModel {

	private String imageFolderName;
	private String imageFolderPath;
	/**
	 * imageFolderLogo is a string, stored as given.
	 */
	private String imageFolderLogo;
	/**
	 * The count is set by the caller and never checked against imageFolderPath; it reads 0 when
	 * unset.
	 */
	private int imageCount;

	public String getImageFolderName() {
		return imageFolderName;
	}

	public void setImageFolderName(String imageFolderName) {
		this.imageFolderName = imageFolderName;
	}

	public String getImageFolderPath() {
		return imageFolderPath;
	}

	public void setImageFolderPath(String imageFolderPath) {
		this.imageFolderPath = imageFolderPath;
	}

	public String getImageFolderLogo() {
		return imageFolderLogo;
	}

	public void setImageFolderLogo(String imageFolderLogo) {
		this.imageFolderLogo = imageFolderLogo;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
