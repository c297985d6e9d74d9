/*
 * Plain holder of one welcome section's type, image and text. The fields are public and are filled
 * by the constructor.
 */
package com.cynoren.models;

/**
 * A section tile of the welcome page, read from the content file.
 */
public class SectionInfo {
	public String type = "";
	public String image = "";
	public String text = "";

	public SectionInfo(String type, String image, String text) {
		this.type = type;
		this.image = image;
		this.text = text;
	}
}
