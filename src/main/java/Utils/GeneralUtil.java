/*
 * Stateless helpers: file names taken from package names, locale, wifi and install checks, bitmap
 * decoding sized to the screen, and tracking events that go only to the log.
 */
package Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.torlevia.MoeGallery.MoeGallery;

import java.util.Locale;

public class GeneralUtil {
	private static final String TAG = "MoeGallery";

	// "com.torlevia.DojinWalker" -> "DojinWalker": names the icon and APK files of an app
	public static String capNameFromPackage(String packageName) {
		// With no dot, lastIndexOf gives -1 and the whole name comes back; a trailing dot gives an
		// empty string.
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}

	public static boolean isShowJpContent() {
		// Only the language is compared, so every Japanese locale counts, whatever its country.
		return Locale.getDefault().getLanguage().equals("ja");
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection at all, and a connected mobile network also
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isThisAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details; only whether the lookup throws
			// NameNotFoundException matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isDojinWalkerInstalled(Context context) {
		return isThisAppInstalled(context, "com.torlevia.DojinWalker");
	}

	// Whether apps from unknown sources may be installed
	public static boolean isPermitInstall(Context context) {
		// A missing setting falls back to 0, which reads as not permitted.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	// Decodes the drawable, halved while it is still twice the screen's longer side
	public static Bitmap getBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = 1;
		int screenSize = Math.max(MoeGallery.screenWidth, MoeGallery.screenHeight);
		// Example: a picture 4000 pixels long on a screen whose longer side is 1280: 4000/2 = 2000
		// ≥ 1280 gives a sample of 2, then 4000/4 = 1000 < 1280 stops, so it decodes at 2000. A
		// screen size of 0 skips the loop and decodes at full size.
		while (screenSize > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screenSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static void printMsg(String msg) {
		Log.d(TAG, msg);
	}

	// No analytics service is used: the tracked events go to the log
	private static void track(Context context, String event) {
		Log.i(TAG, "track " + event + " in " + context.getPackageName());
	}

	public static void trackMenuBtn(Context context) {
		track(context, "MenuBtn");
	}

	public static void trackWallpaperBtn(Context context) {
		track(context, "WallpaperBtn");
	}

	public static void trackAppListBtn(Context context) {
		track(context, "AppListBtn");
	}

	public static void trackDlBtn(Context context) {
		track(context, "DlBtn");
	}

	public static void trackDWBtn(Context context) {
		track(context, "DWBtn");
	}

	public static void trackAppListItem(Context context) {
		track(context, "AppListItem");
	}
}
