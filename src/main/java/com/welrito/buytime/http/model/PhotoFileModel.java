/*
 * Pairs an image path with a selected flag, with no logic.
 */
package com.welrito.buytime.http.model;

public class PhotoFileModel {

	private String imagePath;
	/**
	 * A primitive boolean, so an image starts unselected (false).
	 */
	private boolean imageSelected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean getImageSelected() {
		return imageSelected;
	}

	public void setImageSelected(boolean imageSelected) {
		this.imageSelected = imageSelected;
	}
}
