/*
 * Immutable holder for one app entry from the app server's JSON list, with English and Japanese
 * descriptions; its package name also gives the icon file's name.
 */
package com.torlevia.DTO;

/**
 * One entry of the app list from the app server.
 */
public class App {
	private String appName;
	private String description;
	private String descriptionJp;
	private String packageName;
	private String url;

	public App(String appName, String description, String descriptionJp, String packageName, String url) {
		this.appName = appName;
		this.description = description;
		this.descriptionJp = descriptionJp;
		this.packageName = packageName;
		this.url = url;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionJp() {
		return descriptionJp;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}
}
