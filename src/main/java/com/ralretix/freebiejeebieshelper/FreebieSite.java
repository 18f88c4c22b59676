package com.ralretix.freebiejeebieshelper;

/**
 * One row of LinkActivity's list: an icon, a title, the site's link and a short description.
 */
public class FreebieSite {
	public int icon;
	public String title;
	public String link;
	public String description;

	public FreebieSite(int icon, String title, String link, String description) {
		this.icon = icon;
		this.title = title;
		this.link = link;
		this.description = description;
	}
}
