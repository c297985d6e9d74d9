/*
 * Plain holder of one slideshow entry's type and image. The public fields are set by the
 * constructor.
 */
package com.cynoren.models;

/**
 * A slide of the welcome page slideshow, read from the content file.
 */
public class WelcomeAdInfo {
	public String type = "";
	public String image = "";

	public WelcomeAdInfo(String type, String image) {
		this.type = type;
		this.image = image;
	}
}
