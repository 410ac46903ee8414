package com.torlevia.MoeGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings and state shared by the activities, the ad manager and the push service.
 */
public class MoeGallery {
	/**
	 * Preferences file that holds the push registration id and the trial count.
	 */
	public static final String PREFNAME = "MoeGallery";
	public static final String GCM_REG_ID = "GCMRegId";
	/**
	 * Number of finished companion app downloads, raised by DownloadApp.
	 */
	public static final String PREFKEY_DW_TRIALS = "dwTrials";
	// Folder under the external storage for saved pictures, downloads and NotifiedApp.txt
	public static final String downloadFolder = "download";
	// The screen stays in portrait and wide pictures are turned to it
	public static final boolean IS_AUTO_ROTATE = true;
	// The ad info decides the companion app download
	public static boolean isAutoDL = true;

	/**
	 * 0 until set. getBitmap then skips downsampling.
	 */
	public static int screenWidth;
	public static int screenHeight;
	// Set from the ad info, or from a push message's app:// link
	public static String APP_URL = "";
	// This app's market page until the ad server names another
	public static String commentUrl = "market://details?id=com.fendavel.animeart056";
	public static boolean canShowDwBanner = false;
	public static boolean checkShowDwBannerFin = false;
	// Package names of the apps being downloaded now
	public static List<String> downloadList = Collections.synchronizedList(new ArrayList<String>());
}
