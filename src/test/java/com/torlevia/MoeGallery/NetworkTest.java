/*
 * Robolectric tests of the network features against the replacement server: the more-apps dialog
 * and what a tap on each entry does, the ad info driving the banners and the companion download,
 * the in-app web page and its download listener, the download activity, push messages and push
 * registration. Each test relies on JobTest's setup. The private helpers open the list and tap an
 * entry, fake an installed package with a launcher activity, build push intents, run the push
 * service inline and read back notification 7.
 */
package com.torlevia.MoeGallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.animeart056.GCMIntentService;
import com.fendavel.animeart056.R;
import com.torlevia.Ad.AdBannerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

public class NetworkTest extends JobTest {
	/**
	 * The page the fourth entry of the server's list opens; it is also used as a push link.
	 */
	static final String PAGE = "http://www.app-server.example/page/WallClock.html";

	@Test
	public void moreAppsDialogShowsTheServersAppsAndRatesThisApp() {
		Activity_MoeGallery activity = launchGallery();
		// Tag 3 opens the app list dialog, filled from the list fetched at start.
		clickMenuItem(activity, 3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_list_title), shadowOf(dialog).getTitle());
		ListView list = (ListView) dialog.findViewById(R.id.dlg_list);
		// Entry 2's icon was saved in the files folder under the last segment of its package name.
		View puzzle = list.getAdapter().getView(2, null, list);
		assertEquals("Picture Puzzle", text(puzzle, R.id.appList_appName));
		assertEquals("Slide the pieces back into a picture.", text(puzzle, R.id.appList_description));
		assertNotNull(((ImageView) puzzle.findViewById(R.id.appList_appIcon)).getDrawable());
		assertTrue(new File(activity.getFilesDir(), "PicturePuzzle.png").exists());
		View clock = list.getAdapter().getView(3, null, list);
		// Entry 3 hides its name view and shows only its description.
		assertEquals(View.GONE, clock.findViewById(R.id.appList_appName).getVisibility());
		assertEquals("A clock for your home screen.", text(clock, R.id.appList_description));
		// The adapter reads the locale as it builds each view, so a fresh view after switching to
		// Japanese shows descriptionJp.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("ホーム画面の時計。", text(list.getAdapter().getView(3, null, list), R.id.appList_description));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button rates this app by opening MoeGallery.commentUrl.
		assertEquals(Uri.parse(MoeGallery.commentUrl), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void appListTapsCloseLaunchDownloadOrOpenTheAppsPage() {
		Activity_MoeGallery activity = launchGallery();
		// Entry 0 only dismisses the dialog and starts nothing.
		assertFalse(tapApp(activity, 0).isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Entry 2, not installed, opens its market page; entry 3 opens its page in
		// Activity_AppWebpage through the url extra.
		tapApp(activity, 2);
		assertEquals(Uri.parse("market://details?id=com.torlevia.PicturePuzzle"), shadowOf(activity).getNextStartedActivity().getData());
		tapApp(activity, 3);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_AppWebpage.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGE, page.getStringExtra("url"));

		// Once the package is installed, the same entry launches the app's launcher activity
		// instead.
		install("com.torlevia.PicturePuzzle");
		tapApp(activity, 2);
		assertEquals("com.torlevia.PicturePuzzle", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Entry 1 is the companion app: with unknown sources off a warning dialog appears, and
		// once they are allowed the tap downloads the APK and hands it to the installer.
		tapApp(activity, 1);
		assertEquals(activity.getString(R.string.not_permit_install_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		tapApp(activity, 1);
		assertEquals(Uri.fromFile(download("DojinWalker.apk")), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void adInfoShowsTheBannersAndATouchOnTheAdHidesItOnResume() throws Exception {
		// With the server down the ad info can't load and the ad wrapper stays hidden.
		ReplacementServer.stop();
		assertEquals(View.GONE, launchGallery().findViewById(R.id.adViewWrapperAdMob).getVisibility());
		ReplacementServer.start();
		Activity_MoeGallery activity = launchGallery();
		// The ad info has set APP_URL to the server's companion APK.
		assertEquals(APK_URL, MoeGallery.APP_URL);
		View wrapper = activity.findViewById(R.id.adViewWrapperAdMob);
		assertEquals(View.VISIBLE, wrapper.getVisibility());
		assertEquals("Ad", text(activity.findViewById(R.id.adviewAdMob), R.id.adviewAdMob));
		assertTrue(((ViewGroup) activity.findViewById(R.id.wrapperBottomAd)).getChildAt(0) instanceof NendAdView);

		// A plain pause and resume keeps the banner; once a touch on the ad overlay sets the
		// clicked flag, the next resume hides it.
		gallery.pause().resume();
		assertEquals(View.VISIBLE, wrapper.getVisibility());
		activity.findViewById(R.id.adViewTouch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(AdBannerManager.getInstance().isAdClicked());
		gallery.pause().resume();
		assertEquals(View.GONE, wrapper.getVisibility());
	}

	@Test
	public void adInfoDownloadsTheCompanionAppAndStartsItsInstaller() throws Exception {
		// The activity is built directly rather than through launchGallery, which would drain the
		// started activities, so the auto download's installer intent is still queued for the last
		// check.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wasShowHelp", true).commit();
		Activity_MoeGallery activity = Robolectric.buildActivity(Activity_MoeGallery.class).setup().get();
		idle();
		assertEquals(app.getString(R.string.toastDownloadDojinWalker), ShadowToast.getTextOfLatestToast());
		// The saved APK must equal the server's file byte for byte, and the trial count stands at
		// 1.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/apk/DojinWalker.apk")), Files.readAllBytes(download("DojinWalker.apk").toPath()));
		assertEquals(1, prefs().getInt(MoeGallery.PREFKEY_DW_TRIALS, 0));
		assertInstaller(shadowOf(activity).getNextStartedActivity(), "DojinWalker.apk");
	}

	@Test
	public void autoDownloadEndsAfterTwoTrialsOrOnceTheAppIsInstalled() {
		// Each launch downloads and counts a trial; after two, a third launch downloads nothing
		// even though the file was deleted.
		launchGallery();
		launchGallery();
		assertEquals(2, prefs().getInt(MoeGallery.PREFKEY_DW_TRIALS, 0));
		download("DojinWalker.apk").delete();
		launchGallery();
		assertFalse(download("DojinWalker.apk").exists());

		// Resetting the count tests the other rule on its own: an installed companion app alone
		// stops the download.
		prefs().edit().putInt(MoeGallery.PREFKEY_DW_TRIALS, 0).commit();
		install("com.torlevia.DojinWalker");
		launchGallery();
		assertFalse(download("DojinWalker.apk").exists());
	}

	@Test
	public void appWebpageShowsProgressAndInstallsTheApkItDownloads() throws Exception {
		Activity_MoeGallery appList = launchGallery();
		tapApp(appList, 3);
		Intent intent = shadowOf(appList).getNextStartedActivity();
		Activity_AppWebpage activity = Robolectric.buildActivity(Activity_AppWebpage.class, intent).setup().get();
		WebView wv = (WebView) activity.findViewById(R.id.wv);
		assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
		// Progress is driven by hand through the chrome client: at 30 the overlay shows "30%", and
		// at 60 it is hidden.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 30);
		assertEquals("30%", text(activity.findViewById(R.id.tvProgress), R.id.tvProgress));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingWrapper).getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 60);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingWrapper).getVisibility());

		// A missing APK ends in an error toast and no notification.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://www.app-server.example/apk/Missing.apk", "", "", "", 0);
		idle();
		assertEquals("App Install error!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		// A found APK is saved, handed to the installer and announced by a notification whose
		// ticker keeps the description's markup.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://www.app-server.example/apk/WallClock.apk", "", "", "", 0);
		idle();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/apk/WallClock.apk")), Files.readAllBytes(download("WallClock.apk").toPath()));
		assertInstaller(shadowOf(activity).getNextStartedActivity(), "WallClock.apk");
		Notification fin = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Download Fin.  A <b>clock</b> for your home screen.", fin.tickerText.toString());

		// The notification reopens the web page activity, which at once starts the installer on
		// the saved file again and finishes.
		Intent reopen = shadowOf(fin.contentIntent).getSavedIntent();
		Activity_AppWebpage again = Robolectric.buildActivity(Activity_AppWebpage.class, reopen).setup().get();
		assertInstaller(shadowOf(again).getNextStartedActivity(), "WallClock.apk");
		assertTrue(again.isFinishing());
	}

	@Test
	public void downloadAppActivityFetchesTheAppUrlAndCloses() {
		// APP_URL has to be set before the activity starts, because its download task reads it.
		MoeGallery.APP_URL = APK_URL;
		Activity_DownloadApp activity = Robolectric.buildActivity(Activity_DownloadApp.class).setup().get();
		idle();
		assertTrue(activity.isFinishing());
		assertInstaller(shadowOf(activity).getNextStartedActivity(), "DojinWalker.apk");
	}

	@Test
	public void pushMessageShowsItsNotificationWhoseTapOpensTheMarket() {
		// The title and content arrive as JSON holding text, colour and size; the title colour
		// ff0000 becomes opaque red, and the icon is downloaded into the files folder.
		Notification notification = receive(push("com.torlevia.PicturePuzzle", "market://details?id=com.torlevia.PicturePuzzle"));
		assertEquals("Notification arrived: Puzzle", notification.tickerText.toString());
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("New puzzle", text(shown, R.id.title));
		assertEquals(0xffff0000, ((TextView) shown.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals("Try it now", text(shown, R.id.content));
		assertTrue(new File(app.getFilesDir(), "PicturePuzzle.png").exists());
		assertTrue(((ImageView) shown.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(Uri.parse("market://details?id=com.torlevia.PicturePuzzle"), shadowOf(notification.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void pushLinksAndRepeatsFollowTheirRules() {
		// An http link opens Activity_AppWebpage with the link as its url extra.
		Intent tap = shadowOf(receive(push("com.torlevia.WallClock", PAGE)).contentIntent).getSavedIntent();
		assertEquals(Activity_AppWebpage.class.getName(), tap.getComponent().getClassName());
		assertEquals(PAGE, tap.getStringExtra("url"));
		notifications().cancelAll();
		// A push with a null url still shows a notification.
		assertNotNull(receive(push("com.torlevia.PicturePuzzle", null)));
		// Once notified, a package stays quiet until NotifiedApp.txt is 60 days old
		notifications().cancelAll();
		assertNull(receive(push("com.torlevia.WallClock", PAGE)));
		// Backdating by 61 days puts the file past the limit, so the same package notifies again.
		download("NotifiedApp.txt").setLastModified(System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000);
		assertNotNull(receive(push("com.torlevia.WallClock", PAGE)));

		Locale.setDefault(Locale.JAPAN);
		Notification toApp = receive(push("com.torlevia.DojinWalker", "app://www.app-server.example/apk/DojinWalker.apk"));
		assertEquals("今すぐ", text(toApp.contentView.apply(app, new FrameLayout(app)), R.id.content));
		assertEquals(Activity_DownloadApp.class.getName(), shadowOf(toApp.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(APK_URL, MoeGallery.APP_URL);
		install("com.torlevia.DojinWalker");
		download("NotifiedApp.txt").delete();
		Intent launch = shadowOf(receive(push("com.torlevia.DojinWalker", "app://x")).contentIntent).getSavedIntent();
		assertEquals("com.torlevia.DojinWalker", launch.getComponent().getPackageName());
	}

	@Test
	public void startRegistersWithThePushServiceAndStoresTheAcceptedId() {
		Activity_MoeGallery activity = launchGallery();
		// Starting the gallery queues a registration intent for the push service; handling it
		// stores the id in the preferences and sends it to the server.
		Intent registration = shadowOf(activity).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		String regId = registration.getStringExtra("registration_id");
		assertEquals(regId, prefs().getString(MoeGallery.GCM_REG_ID, ""));
		assertTrue(ReplacementServer.registrations.containsValue(regId));
		// A stored id is not sent again
		ReplacementServer.registrations.clear();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		assertTrue(ReplacementServer.registrations.isEmpty());
	}

	/**
	 * Opens the app list through the menu and clicks a row by position; the dialog is returned so
	 * callers can check whether it stayed open.
	 */
	private AlertDialog tapApp(Activity_MoeGallery activity, int position) {
		clickMenuItem(activity, 3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.dlg_list)).performItemClick(null, position, position);
		idle();
		return dialog;
	}

	/**
	 * Registers the package together with a launcher activity named packageName + ".Main", so both
	 * the installed check and a launch intent find it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * Builds a push intent as the push service receives it; the id 7 is the notification id that
	 * receive reads back.
	 */
	private static Intent push(String packageName, String url) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("packageName", packageName).putExtra("id", "7")
				.putExtra("notifyTitle", "{\"text\":\"New puzzle\",\"color\":\"ff0000\",\"size\":\"18\"}").putExtra("notifyScrollTitle", "Puzzle")
				.putExtra("notifyContent", "{\"text\":\"Try it now\",\"textjp\":\"%E4%BB%8A%E3%81%99%E3%81%90\",\"color\":\"00ff00\",\"size\":\"14\"}")
				.putExtra("url", url);
	}

	/**
	 * Runs the service on the test thread, then idles so posted icon downloads and notification
	 * work finish; null means nothing was shown.
	 */
	private Notification receive(Intent push) {
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		idle();
		return shadowOf(notifications()).getNotification(7);
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same store DownloadApp writes the trial count into.
		return app.getSharedPreferences(MoeGallery.PREFNAME, 0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertInstaller(Intent intent, String apk) {
		// An installer intent must carry the APK MIME type and a file URI into the download
		// folder.
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(download(apk)), intent.getData());
	}
}
