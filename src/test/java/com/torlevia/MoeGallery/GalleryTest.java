/*
 * Robolectric tests of the gallery activity, driven through the helpers in JobTest: first-run
 * help, paging by taps with wrap-around, rotation of wide pictures, pinch zoom, the satellite menu
 * with its information, wallpaper and save items, and the no-network dialog. Each test starts from
 * JobTest's setup, with the replacement server up and wifi on. Shown bitmaps are compared with
 * pictures decoded the same way the app decodes them.
 */
package com.torlevia.MoeGallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendavel.animeart056.R;
import com.torlevia.CustomUI.TouchImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends JobTest {

	@Test
	public void firstStartShowsHelpInDeviceLanguageThenBuildsGallery() {
		// The French locale makes help pick its French pages, so the expected pictures run from
		// help_fr1 to help_fr3.
		Locale.setDefault(Locale.FRANCE);
		// Without the wasShowHelp preference that launchGallery sets, the first start opens help
		// for a result and builds no flipper yet, hence the null flipper.
		Activity_MoeGallery activity = Robolectric.buildActivity(Activity_MoeGallery.class).setup().get();
		assertNull(activity.findViewById(R.id.flipper));
		assertEquals(WindowManager.LayoutParams.TYPE_BASE_APPLICATION, activity.getWindow().getAttributes().type);
		Intent helpIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity_Help help = Robolectric.buildActivity(Activity_Help.class, helpIntent).setup().get();
		assertEquals(help.getString(R.string.toastSkipHelp), ShadowToast.getTextOfLatestToast());
		assertTrue(shownPicture(help).sameAs(picture(R.drawable.help_fr1)));

		// A forward tap and then a back tap bring help back to its first page.
		tap(help, 0.9f);
		tap(help, 0.1f);
		assertTrue(shownPicture(help).sameAs(picture(R.drawable.help_fr1)));
		// Two forward taps reach the third page, and the next forward tap finishes help instead of
		// turning a page.
		tap(help, 0.9f);
		tap(help, 0.9f);
		assertTrue(shownPicture(help).sameAs(picture(R.drawable.help_fr3)));
		assertFalse(help.isFinishing());
		tap(help, 0.9f);
		assertTrue(help.isFinishing());

		// A result from help, even a canceled one, makes the gallery build itself at the first
		// picture.
		shadowOf(activity).receiveResult(helpIntent, help.RESULT_CANCELED, null);
		idle();
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_001)));
	}

	@Test
	public void tapsBrowseAndWrapAtBothEnds() {
		Activity_MoeGallery activity = launchGallery();
		// A back tap on the first picture wraps to the last, pic_041; a tap in the middle third
		// turns nothing; forward from the last wraps to pic_001.
		tap(activity, 0.1f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_041)));
		tap(activity, 0.5f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_041)));
		tap(activity, 0.9f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_001)));
		tap(activity, 0.9f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_002)));
	}

	@Test
	public void widePicturesAreTurnedForThePortraitScreen() {
		Activity_MoeGallery activity = launchGallery();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Four forward taps from pic_001 reach pic_005.
		for (int i = 0; i < 4; i++) {
			tap(activity, 0.9f);
		}
		// pic_005 is 480x320
		assertEquals(picture(R.drawable.pic_005).getWidth(), shownPicture(activity).getHeight());
		// Turned a quarter, the picture's width becomes the shown height, so the shown bitmap is
		// taller than it is wide.
		assertTrue(shownPicture(activity).getHeight() > shownPicture(activity).getWidth());
		tap(activity, 0.9f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_006)));
	}

	@Test
	public void pinchZoomsUpToTheMaxZoomAndTurnsNoPage() {
		Activity_MoeGallery activity = launchGallery();
		ImageView view = (ImageView) activity.findViewById(R.id.imgViewFlipA);
		float[] before = new float[9];
		view.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		// Two pointers, ids 0 and 1, sit evenly around x = 160, so the pinch's focus stays put
		// while its span changes.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		// The span grows from 220 at the second finger's DOWN to 1300, about 5.9 times, yet the
		// asserted ratio is 4, so the zoom is held at the gallery's maximum; the last span equals
		// the one before it, so lifting the finger changes nothing.
		float[] spans = { 200, 220, 300, 600, 1300, 1300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 160 - spans[i] / 2;
			at[1].x = 160 + spans[i] / 2;
			at[0].y = at[1].y = 200;
			// The pointer count is 1 for the first DOWN and 2 after it; the events are 20 ms
			// apart.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The last finger lifts at x = 300, but because this gesture scaled, TouchImageView sets
		// no direction, so pic_001 stays.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 200, 0));
		idle();
		float[] after = new float[9];
		view.getImageMatrix().getValues(after);
		// This is the ratio of the matrix's x-scale after and before, with a tolerance of 0.01.
		assertEquals(4f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_001)));
	}

	@Test
	public void menuKeyTogglesTheMenuAndItemClicksReachTheGallery() {
		Activity_MoeGallery activity = launchGallery();
		View menu = activity.findViewById(R.id.menu);
		// The first menu key press hides the menu and the second shows it again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, menu.getVisibility());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Tag 4 is the information item, recognised by its dialog title and by the app name in its
		// message.
		clickMenuItem(activity, 4);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals(activity.getString(R.string.information_title), shadowOf((AlertDialog) info).getTitle());
		assertTrue(shadowOf((AlertDialog) info).getMessage().toString().contains(activity.getString(R.string.app_name_moe)));
		// The menu closed after the click
		assertEquals(View.GONE, menu.findViewWithTag(4).getVisibility());
	}

	@Test
	public void informationHelpButtonReopensHelpAndItsReturnRebuildsTheGallery() {
		Activity_MoeGallery activity = launchGallery();
		tap(activity, 0.9f);
		// Paging forward first lets the later check show that the rebuilt gallery starts again at
		// pic_001.
		clickMenuItem(activity, 4);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's positive button has started help for a result.
		Intent helpIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Help.class.getName(), helpIntent.getComponent().getClassName());
		View oldMenu = activity.findViewById(R.id.menu);
		shadowOf(activity).receiveResult(helpIntent, activity.RESULT_CANCELED, null);
		idle();
		// A different menu view shows the layout was built anew, not just shown again.
		assertNotSame(oldMenu, activity.findViewById(R.id.menu));
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_001)));
		// Back from the first picture still wraps to the last, so the rebuilt flipper pages as
		// before.
		tap(activity, 0.1f);
		assertTrue(shownPicture(activity).sameAs(picture(R.drawable.pic_041)));
	}

	@Test
	public void wallpaperItemSetsThePictureOnScreen() throws Exception {
		Activity_MoeGallery activity = launchGallery();
		// One forward tap makes pic_002 current, so the wallpaper has to be the shown picture and
		// not the first one.
		tap(activity, 0.9f);
		clickMenuItem(activity, 1);
		assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(picture(R.drawable.pic_002)));
	}

	@Test
	public void saveItemCopiesThePictureIntoTheDownloadFolder() throws Exception {
		Activity_MoeGallery activity = launchGallery();
		tap(activity, 0.9f);
		clickMenuItem(activity, 2);
		// Item 2 saves under the drawable's file name, byte for byte as the raw resource, and then
		// shows the finished dialog.
		File saved = download("pic_002.png");
		assertArrayEquals(app.getResources().openRawResource(R.drawable.pic_002).readAllBytes(), Files.readAllBytes(saved.toPath()));
		assertEquals(activity.getString(R.string.download_fin_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void offWifiTheNoNetworkDialogLeadsToSettingsAndItsReturnStartsTheNetworkItems() {
		// With wifi off at launch, the start shows the no-network dialog, which can't be
		// cancelled, and fetches no app list.
		setWifi(false);
		Activity_MoeGallery activity = launchGallery();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_network_title), shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(Activity_MoeGallery.appList.isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

		// Wifi is still off here, yet the return from settings alone starts the list fetch, which
		// fills appList with the server's four apps.
		shadowOf(activity).receiveResult(settings, activity.RESULT_OK, null);
		idle();
		assertEquals(4, Activity_MoeGallery.appList.size());
	}
}
