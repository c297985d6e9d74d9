/*
 * Holds a banner's type and image string. The constructor sets them once, and callers only read
 * them back through the two getters.
 */
package com.cynoren.models;

/**
 * A banner shown on the listen and web view screens, read from the content file.
 */
public class BannerInfo {
	private String type = "";
	private String image = "";

	public BannerInfo(String type, String image) {
		this.type = type;
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}
}
