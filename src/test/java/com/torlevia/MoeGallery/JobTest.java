/*
 * Base class for the gallery's Robolectric tests. Before each test it starts the replacement
 * server, runs AsyncTask background work inline, resets shared static state and turns wifi on. Its
 * helpers launch the gallery past help, advance the main looper, tap the current picture at a
 * share of its width, open menu items, and read shown pictures and downloaded files.
 */
package com.torlevia.MoeGallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fendavel.animeart056.R;
import com.torlevia.Ad.AdBannerManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.ReplacementServer;

/** Starts the jobs where Android would, with the replacement servers up and wifi on. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * The server path of the companion APK; tests compare MoeGallery.APP_URL against it after the
	 * ad info or a push has set it.
	 */
	static final String APK_URL = "http://www.app-server.example/apk/DojinWalker.apk";
	final Context app = RuntimeEnvironment.getApplication();
	ActivityController<Activity_MoeGallery> gallery;

	@Before
	public void startServersAndWifi() throws Exception {
		ReplacementServer.start();
		// AsyncTasks run their background part at once; idle() delivers their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Static fields outlive a single test in the same JVM, so the list, the ad flag and
		// APP_URL are reset here; otherwise an earlier test's apps or URL would carry over.
		Activity_MoeGallery.appList.clear();
		AdBannerManager.getInstance().setAdClicked(false);
		MoeGallery.APP_URL = "";
		setWifi(true);
	}

	void setWifi(boolean on) {
		// A null active network means no connection, and isWifi then reads false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	Activity_MoeGallery launchGallery() {
		// Marking help as already shown makes the start build the gallery instead of opening help.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wasShowHelp", true).commit();
		// setup runs create through resume, and the kept controller lets tests pause and resume
		// the activity later.
		gallery = Robolectric.buildActivity(Activity_MoeGallery.class).setup();
		idle();
		// Leaves out what the start itself opened, such as the auto download's installer
		while (shadowOf(gallery.get()).getNextStartedActivity() != null);
		return gallery.get();
	}

	static void idle() {
		// Two seconds of looper time runs posted and delayed work, such as AsyncTask results and
		// dialog clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// A tap at the given share of the picture's width
	static void tap(Activity activity, float x) {
		View view = ((ViewFlipper) activity.findViewById(R.id.flipper)).getCurrentView();
		long now = SystemClock.uptimeMillis();
		// x arrives as a share of the width, e.g. 0.9 on a view 320 wide becomes 288.
		x *= view.getWidth();
		// A DOWN and an UP at the same point 50 ms apart form a click with no pinch, so
		// TouchImageView decides the direction from x alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
		idle();
	}

	static Bitmap shownPicture(Activity activity) {
		ImageView view = (ImageView) ((ViewFlipper) activity.findViewById(R.id.flipper)).getCurrentView();
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static Bitmap picture(int resId) {
		// This is decoded with the same sampling the app uses, so sameAs compares bitmaps of the
		// same size.
		return Utils.GeneralUtil.getBitmap(RuntimeEnvironment.getApplication(), resId);
	}

	// Opens the satellite menu with its main button and clicks the item
	static void clickMenuItem(Activity activity, int id) {
		View menu = activity.findViewById(R.id.menu);
		// The main button expands the menu first, and idle runs what that posts before the item is
		// clicked.
		menu.findViewById(R.id.sat_main).performClick();
		idle();
		menu.findViewWithTag(id).performClick();
		idle();
	}

	static File download(String name) {
		// This matches FileUtil.extFolder with the "download" folder name.
		return new File(Environment.getExternalStorageDirectory(), "download/" + name);
	}
}
