/*
 * Holds one ad returned by the ad service as a plain value: the constructor takes every field in a
 * fixed order, the getters hand them back unchanged, and isRedirect reads one flag bit out of
 * modifiers.
 */
package com.caltanix.mosdk.sc;

/* 廣告信息，由廣告服務返回. **/
public class MOAdInfo {
	/* 修改器：點擊或結束後打開鏈接. */
	public static final int MODIFIER_REDIRECT = 1;

	protected int modifiers;
	protected int duration;
	protected String image;
	protected String link;
	protected String title;
	protected String desc;
	protected int width;
	protected int height;
	protected int bgcolor;
	protected String digest;

	public MOAdInfo(int modifiers, int duration, String image, String link, String title, String desc,
			int width, int height, int bgcolor, String digest) {
		this.modifiers = modifiers;
		this.duration = duration;
		this.image = image;
		this.link = link;
		this.title = title;
		this.desc = desc;
		this.width = width;
		this.height = height;
		this.bgcolor = bgcolor;
		this.digest = digest;
	}

	/**
	 * Tests only the MODIFIER_REDIRECT bit, so modifiers 3 gives true and 2 gives false; any other
	 * bits are ignored here.
	 */
	public boolean isRedirect() {
		return (modifiers & MODIFIER_REDIRECT) != 0;
	}

	public int getDuration() {
		return duration;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getDesc() {
		return desc;
	}

	public String getDigest() {
		return digest;
	}

	public int getBackgroundColor() {
		return bgcolor;
	}

	public int getWidth() {
		return width;
	}

	public int getHeigth() {
		return height;
	}
}
