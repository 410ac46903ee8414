/*
 * Shows a paged gallery of the drawable resources whose names start with "pic", using two zoomable
 * image views in a ViewFlipper, plus a satellite menu to set the wallpaper, export the current
 * picture, list other apps, show information or quit. On first run it opens a help screen and
 * resumes setup when that returns. After that it builds the picture list and layout, then either
 * asks for Wi-Fi or starts ads and the app-list download. curPage and visibleImgView are the
 * shared paging state: navigation loads the next picture into the hidden view before flipping, and
 * wallpaper and export read curPage. The app list is static and shared with the dialog adapter,
 * and the ad-click flag is carried through pause, resume, save and restore by the ad manager
 * singleton.
 */
package com.torlevia.MoeGallery;

import Utils.DownloadApp;
import Utils.DownloadAppList;
import Utils.FileUtil;
import Utils.GeneralUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fendavel.animeart056.R;
import com.torlevia.Ad.AdBannerManager;
import com.torlevia.CustomUI.TouchImageView;
import com.torlevia.DTO.App;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.nend.android.NendAdView;

public class Activity_MoeGallery extends Activity {
	private Context mContext;
	private SatelliteMenu menu;
	private TouchImageView imgView0;
	private TouchImageView imgView1;
	private ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private TextView banner;
	private boolean isBannerVisible = true;
	/**
	 * Resource ids of the "pic" drawables, filled by initPic; only the first picTotal entries are
	 * meaningful, up to PIC_MAX.
	 */
	private int[] picResId;
	private int picTotal;
	/**
	 * Index into picResId of the picture on screen; setNextView wraps it around at both ends.
	 */
	private int curPage = 0;

	/**
	 * VIEW0 and VIEW1 are the two values visibleImgView takes, one per image view.
	 */
	private static int VIEW0 = 0;
	private static int VIEW1 = 1;
	private final static int PIC_MAX = 100;
	/**
	 * Which image view is on screen; setNextView always loads into the other one.
	 */
	private int visibleImgView;
	private final static int ACTION_REQUEST_FEATHER = 100;
	private File mGalleryFolder;
	private String mSessionId,mOutputFilePath;

	// ***** Dialog IDs ******* //
	private final static int EXTERNAL_STORAGE_UNAVAILABLE = 0;
	private final static int EXTERNAL_STORAGE_FULL = 1;
	private final static int DOWNLOAD_FIN = 2;
	private final static int INFORMATION = 3;
	private final static int NO_NETWORK = 4;

	// ***** Action Request Code ******* //

	private static final String API_KEY = "xxxxx";

	/**
	 * Request codes checked in onActivityResult, separate from the dialog ids above.
	 */
	private final static int REQ_CONNECT_NETWORK = 0;
	private final static int REQ_PERMIT_INSTALL = 1;
	private final static int SHOW_HELP = 2;
	/**
	 * Used as a showDialog id and handled in onCreateDialog; its value follows NO_NETWORK so the
	 * ids don't clash.
	 */
	public final static int NOT_PERMIT_INSTALL = 5;
	/**
	 * While false, otherApp shows the NO_NETWORK dialog when Wi-Fi is off.
	 */
	private boolean isNetworkChecked = false;

	/**
	 * Static, so it lives as long as the process; initNetworkItems starts a download only when it
	 * is empty, so a recreated activity reuses the list already fetched.
	 */
	public static ArrayList<App> appList = new ArrayList<App>();
	/**
	 * Replaced on every initNetworkItems call; otherApp attaches whichever adapter is current.
	 */
	public static DlgAppListAdapter dlgListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("OnCreate");
		// Keeps the display awake while the gallery is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before setContentView, which runs later in updateLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With IS_AUTO_ROTATE the screen stays in portrait, and updateLayout and setNextView rotate
		// wide pictures to match.
		if (MoeGallery.IS_AUTO_ROTATE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// For screen size
		Display display = getWindowManager().getDefaultDisplay();
		// Read once at creation into shared static fields; a later rotation does not update them
		// here.
		MoeGallery.screenWidth = display.getWidth();
		MoeGallery.screenHeight = display.getHeight();

		// GCM registration runs before initApp, so it happens even when the help screen is shown
		// first.
		initGCM();
		initApp();

	}

	// For GCM
	private void initGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		System.out.println("Sign up GCM");
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	private void initApp() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing flag reads as false, so a fresh install goes to help; when help returns,
		// onActivityResult calls initApp again to re-check the flag.
		boolean isShowHelp = sp.getBoolean("wasShowHelp", false);
		if (isShowHelp) {
			// Must run before updateLayout, which reads picResId[0] and picResId[1].
			initPic();
			updateLayout();
			// Without Wi-Fi, the NO_NETWORK dialog opens wireless settings, and its return path
			// calls initNetworkItems.
			if (!GeneralUtil.isWifi(this)) {
				showDialog(NO_NETWORK);
			}
			else {
				initNetworkItems();
			}
		}
		else {
			Intent intentHelp = new Intent();
			intentHelp.setClass(Activity_MoeGallery.this, Activity_Help.class);
			startActivityForResult(intentHelp, SHOW_HELP);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CONNECT_NETWORK) {
			// Ads and the app list are set up on return whatever the result code, even if Wi-Fi is
			// still off.
			initNetworkItems();
		}
		else if (requestCode == REQ_PERMIT_INSTALL) {
			// Nothing to do after returning from the install settings
		}
		else if (requestCode == SHOW_HELP) {
			// Returning from help re-runs the whole start-up check, which rebuilds the layout if
			// the flag is now set.
			initApp();
		}
	}
	
	private void initNetworkItems() {
		AdBannerManager adManager = AdBannerManager.getInstance();
		adManager.start(this);
		System.out.println("isAdClicked -> " + adManager.isAdClicked());
		
		dlgListAdapter = new DlgAppListAdapter(this);
		if (appList.size() == 0) {
			DownloadAppList downloadAppListTask = new DownloadAppList(this);
			downloadAppListTask.execute();
		}
	}
	
	private void updateLayout() {
		// setContentView replaces every view, so all references below are looked up again and
		// paging restarts at the first picture.
		setContentView(R.layout.main);
		mContext = this;
		// UI configure
		imgView0 = (TouchImageView) findViewById(R.id.imgViewFlipA);
		imgView1 = (TouchImageView) findViewById(R.id.imgViewFlipB);
		imgView0.setMaxZoom(4f);
		imgView1.setMaxZoom(4f);
		curPage = 0;
		// View 0 shows the first picture; view 1's picture is replaced by setNextView before each
		// flip.
		visibleImgView = VIEW0;
		Bitmap bm0 = GeneralUtil.getBitmap(this, picResId[0]);
		Bitmap bm1 = GeneralUtil.getBitmap(this, picResId[1]);
		if (MoeGallery.IS_AUTO_ROTATE) {
			bm0 = adjustRotation(bm0);
		}
		imgView0.setImageBitmap(bm0);
		imgView1.setImageBitmap(bm1);
		imgView0.setOnClickListener(new PageNaviListener());
		imgView1.setOnClickListener(new PageNaviListener());

		// Animation
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);

		// Satellite menu
		menu = (SatelliteMenu) findViewById(R.id.menu);
		// 170 dp converted to pixels for this screen's density; at density 2.0 that is 340 px.
		float fMenuRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
		menu.setSatelliteDistance((int) fMenuRadius);
		menu.setExpandDuration(500);
		menu.setCloseItemsOnClick(true);
		// The five items are spread over a 90 degree arc.
		menu.setTotalSpacingDegree(90);

		// Item IDs: 1 wallpaper, 2 download, 3 more apps, 4 information, 5 quit
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(5, R.drawable.btn_quit));
		items.add(new SatelliteMenuItem(4, R.drawable.btn_setting));
		items.add(new SatelliteMenuItem(3, R.drawable.btn_more_app));
		items.add(new SatelliteMenuItem(2, R.drawable.btn_download));
		items.add(new SatelliteMenuItem(1, R.drawable.btn_wallpaper));
		menu.addItems(items);
		menu.setSpAnimViewId(3);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			@Override
			public void eventOccured(int id) {
				// Every click is counted by trackMenuBtn before the item-specific tracking call.
				GeneralUtil.trackMenuBtn(mContext);
				GeneralUtil.printMsg("click ID -> " + id);
				switch (id) {
				case 1:
					GeneralUtil.trackWallpaperBtn(mContext);
					setWallpaper();
					break;
				case 3:
					GeneralUtil.trackAppListBtn(mContext);
					otherApp();
					break;
				case 2:
					GeneralUtil.trackDlBtn(mContext);
					exportPic();
					break;
				case 4:
					showDialog(INFORMATION);
					break;
				case 5:
					// Ends the process at once, without finishing the activity.
					System.exit(0);
					break;
				default:
					break;
				}
			}
		});

		// The banner is created in code, added to the bottom wrapper, then loaded.
		NendAdView adView = new NendAdView(getApplicationContext(), 0, "YOUR_NEND_API_KEY");
		
		ViewGroup wrapperBottomAd =(ViewGroup) findViewById(R.id.wrapperBottomAd);
		wrapperBottomAd.addView(adView);
		adView.loadAd();

	}

	/**
	 * Scans R.drawable's public fields by reflection and records the int value of each field whose
	 * name starts with "pic". Class.getFields returns fields in no particular order, so the page
	 * order follows whatever order reflection gives. A field that can't be read prints its stack
	 * trace and is skipped.
	 */
	private void initPic() {
		picTotal = 0;
		picResId = new int[PIC_MAX];
		Field[] pics = R.drawable.class.getFields();
		for (int i = 0; i < pics.length; i++) {
			try {
				if (pics[i].getName().startsWith("pic")) {
					// getInt(null) works because resource id fields are static.
					picResId[picTotal] = pics[i].getInt(null);
					picTotal++;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the base class, so the activity is not rebuilt here.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Moves curPage one step with wrap-around, then decodes that picture into the hidden view.
	 * With picTotal 5, NEXT from curPage 4 gives 0 and BACK from curPage 0 gives 4. Any direction
	 * other than NEXT counts as back, but PageNaviListener only passes NEXT or BACK.
	 */
	private void setNextView(int direction) {
		if (direction == TouchImageView.NEXT) {
			if (curPage == picTotal - 1) {
				curPage = 0;
			}
			else {
				curPage++;
			}
		}
		else {
			if (curPage == 0) {
				curPage = picTotal - 1;
			}
			else {
				curPage--;
			}
		}
		Bitmap bm = GeneralUtil.getBitmap(this, picResId[curPage]);
		// Adjust image
		if (MoeGallery.IS_AUTO_ROTATE) {
			bm = adjustRotation(bm);
		}
		// With view 0 visible, the new picture goes into view 1, and the reverse.
		if (visibleImgView == VIEW0) {
			imgView1.setImageBitmap(bm);
		}
		else {
			imgView0.setImageBitmap(bm);
		}
	}

	/**
	 * Turns a landscape bitmap 90 degrees so it fills the portrait screen, and leaves the rest
	 * unchanged. The width must exceed the height by more than 10%: 1000x800 rotates to 800x1000,
	 * because 1000 > 880, while 1000x950 stays as it is, because 1000 < 1045. createBitmap is
	 * called with filtering on, and returns a new bitmap.
	 */
	private Bitmap adjustRotation(Bitmap _bmp) {
		Bitmap returnedBitmap = null;
		int bmWidth = _bmp.getWidth();
		int bmHeight = _bmp.getHeight();
		if (bmWidth > bmHeight * 1.1f) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			returnedBitmap = Bitmap.createBitmap(_bmp, 0, 0, bmWidth, bmHeight, matrix, true);
		}
		else {
			returnedBitmap = _bmp;
		}
		return returnedBitmap;
	}

	private void setWallpaper() {
		try {
			// The picture is decoded fresh from its resource without adjustRotation; an
			// IOException is only printed.
			WallpaperManager.getInstance(this).setBitmap(GeneralUtil.getBitmap(this, picResId[curPage]));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Next output file in the gallery folder, or null if the folder doesn't exist
	private File getNextFileName() {
		return (mGalleryFolder != null && mGalleryFolder.exists()) ? new File(mGalleryFolder, "aviary_" + System.currentTimeMillis() + ".jpg") : null;
	}

	private void exportPic() {
		// The DOWNLOAD_FIN dialog is shown as soon as the copy call returns.
		FileUtil.copyDrawableToDownloadFolder(this, picResId[curPage]);
		showDialog(DOWNLOAD_FIN);
	}

	private void otherApp() {
		// Without Wi-Fi the app list dialog is not built at all.
		if(!GeneralUtil.isWifi(this)){
			if(!isNetworkChecked){
				showDialog(NO_NETWORK);
			}
		}
		else{
		// A new dialog is built on every call and kept in dlg so the item listener can close it.
		View dlgView = LayoutInflater.from(mContext).inflate(R.layout.dlg_app_list, null);
		LinearLayout wrapper = (LinearLayout) dlgView.findViewById(R.id.dlg_list_wrapper);
		ListView dlgListView = (ListView) dlgView.findViewById(R.id.dlg_list);
		dlgListView.setFadingEdgeLength(0);
		dlgListView.setOnItemClickListener(new OnItemClickDlgAppListener());
		dlgListView.setAdapter(dlgListAdapter);
		dlg = new AlertDialog.Builder(this).setTitle(R.string.app_list_title).setView(wrapper).setPositiveButton(R.string.app_list_rateApp, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rate button opens MoeGallery.commentUrl with ACTION_VIEW.
				String url=MoeGallery.commentUrl;
				Intent intentMarket=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intentMarket);
			}
		}).setNegativeButton(R.string.aCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dlg.show();
		}
	}

	/**
	 * The most recent app-list dialog, closed by OnItemClickDlgAppListener after a tap.
	 */
	private AlertDialog dlg;

	/**
	 * Keeps no copy of its own: count and items come straight from the static appList each time
	 * the ListView asks.
	 */
	public class DlgAppListAdapter extends BaseAdapter {
		private Context mContext;

		public DlgAppListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			if (appList != null)
				return appList.size();
			else
				return 0;
		}

		@Override
		public App getItem(int position) {
			if (appList != null)
				return appList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				// A row is inflated only when there is no recycled view to reuse.
				rowView = getLayoutInflater().inflate(R.layout.dlg_app_list_item, null);
			}

			App appInfo = getItem(position);
			TextView tvAppName = (TextView) rowView.findViewById(R.id.appList_appName);
			// An empty name hides the title line; otherwise the name is rendered as HTML.
			if (appInfo.getAppName().equals("")) {
				tvAppName.setVisibility(View.GONE);
			}
			else {
				tvAppName.setText(Html.fromHtml(appInfo.getAppName()));
			}

			TextView tvDescription = (TextView) rowView.findViewById(R.id.appList_description);
			String descriptionStr = "";
			// The Japanese or the default description is chosen by GeneralUtil.isShowJpContent.
			if (GeneralUtil.isShowJpContent()) {
				descriptionStr = appInfo.getDescriptionJp();
			}
			else {
				descriptionStr = appInfo.getDescription();
			}
			tvDescription.setText(Html.fromHtml(descriptionStr));

			ImageView ivAppIcon = (ImageView) rowView.findViewById(R.id.appList_appIcon);
			// The icon is read from the app's internal files directory, from a file named by
			// capNameFromPackage plus ".png".
			String filename = GeneralUtil.capNameFromPackage(appInfo.getPackageName()) + ".png";
			String path = getFilesDir().getPath() + "/" + filename;
			Uri uri = Uri.fromFile(new File(path));
			ivAppIcon.setImageURI(uri);
			return rowView;
		}
	}

	private class OnItemClickDlgAppListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping this app's own entry only closes the dialog.
			if (appList.get(position).getPackageName().equals(mContext.getPackageName())) {
				dlg.dismiss();
			}
			else {
				// This package is downloaded by DownloadApp, not opened in a store; nothing
				// happens without Wi-Fi.
				if (appList.get(position).getPackageName().equals("com.torlevia.DojinWalker")) {

					GeneralUtil.trackDWBtn(mContext);
					if(GeneralUtil.isWifi(mContext)){
						if (!GeneralUtil.isPermitInstall(mContext)) {
							// If installing isn't permitted, this dialog opens application
							// settings with REQ_PERMIT_INSTALL.
							showDialog(NOT_PERMIT_INSTALL);
						}
						else {
						DownloadApp task = new DownloadApp(Activity_MoeGallery.this);
						task.execute();
						}
					}
				}
				else {
					GeneralUtil.trackAppListItem(mContext);
					final String packageName = appList.get(position).getPackageName();
					// An installed app is started through its launcher intent.
					if (GeneralUtil.isThisAppInstalled(getApplicationContext(), packageName)) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						PackageManager manager = mContext.getPackageManager();
						intent = manager.getLaunchIntentForPackage(packageName);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						mContext.startActivity(intent);
					}
					else {	
					if(GeneralUtil.isWifi(mContext)){
					String description = "";
					if (GeneralUtil.isShowJpContent()) {
						description = appList.get(position).getDescriptionJp();
					}
					else {
						description = appList.get(position).getDescription();
					}
						// The chosen description is passed as the appName argument of
						// naviAppWebpage.
						naviAppWebpage(appList.get(position).getUrl(), packageName, description);
					}
				}
				}
				// Every entry other than this app's own closes the dialog once its action has run.
				dlg.dismiss();
			}
		}
	}

	private void naviAppWebpage(String url, String pkgName, String appName) {
		if (url != null && url.startsWith("market://")) {
			Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intentMarket);
		}
		else if (url != null) {
			Intent intentWebpage = new Intent(this, Activity_AppWebpage.class);
			intentWebpage.putExtra("url", url);
			intentWebpage.putExtra("packageName", pkgName);
			intentWebpage.putExtra("appName", appName);
			startActivity(intentWebpage);
		}
	}

	private class PageNaviListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// TouchImageView reports the tap's navigation direction; a value that is neither NEXT
			// nor BACK returns below without any change.
			int pageNaviDir = ((TouchImageView) v).getPageNaviDir();
			// Run switch animation
			if (pageNaviDir == TouchImageView.NEXT) {
				viewFlipper.setInAnimation(slideLeftIn);
				viewFlipper.setOutAnimation(slideRightOut);
			}
			else if (pageNaviDir == TouchImageView.BACK) {
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideLeftOut);
			}
			else {
				return;
			}
			// Set pic in invisible imgView
			setNextView(pageNaviDir);
			// Switch
			if (visibleImgView == VIEW0) {
				viewFlipper.showNext();
				visibleImgView = VIEW1;
			}
			else {
				viewFlipper.showPrevious();
				visibleImgView = VIEW0;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXTERNAL_STORAGE_UNAVAILABLE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.external_storage_na_title).setMessage(R.string.external_storage_na_message).create();
			break;
		case EXTERNAL_STORAGE_FULL:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.external_storage_full_title).setMessage(R.string.external_storage_full_message).create();
			break;
		case DOWNLOAD_FIN:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.download_fin_title).setMessage(R.string.download_fin_message).setPositiveButton(R.string.aConfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			break;
		case INFORMATION:
			// Combines the app name and the information text, framed by star characters.
			String msgStr = "★" + getString(R.string.app_name_moe) + "\n\n" + getString(R.string.information_message) + "★";
			dialog = new AlertDialog.Builder(this).setTitle(R.string.information_title).setMessage(msgStr).setPositiveButton(R.string.help, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentHelp = new Intent();
					intentHelp.setClass(Activity_MoeGallery.this, Activity_Help.class);
					// Opens help with SHOW_HELP, so initApp runs again when it returns.
					startActivityForResult(intentHelp, SHOW_HELP);
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.aCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
		case NO_NETWORK:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.no_network_title).setMessage(R.string.no_network_message).setPositiveButton(R.string.aConfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentWifi = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivityForResult(intentWifi, REQ_CONNECT_NETWORK);
				}
			}).setCancelable(false).create();
			break;
		case NOT_PERMIT_INSTALL:
			ImageView imgPermitInstall = new ImageView(this);
			imgPermitInstall.setImageResource(R.drawable.permit_install);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.not_permit_install_title).setMessage(R.string.not_permit_install_message).setView(imgPermitInstall).setPositiveButton(R.string.aConfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
					startActivityForResult(intentSetting, REQ_PERMIT_INSTALL);
				}
			}).setCancelable(false).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the satellite menu between visible and gone.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
			}
			else if (menu.getVisibility() == View.GONE) {
				menu.setVisibility(View.VISIBLE);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_POWER) {
			// The activity finishes on these keys, and the event is still passed to the base
			// class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		AdBannerManager adManager = AdBannerManager.getInstance();
		// When an ad was clicked and the ad company is SELF, the clicked flag is kept across the
		// pause. In every other case a click is forgotten once the ad is no longer showing.
		// onResume reads this flag to decide whether to hide or show the ad.
		if (adManager.isAdClicked() && adManager.getAdCompany() == AdBannerManager.SELF) {
			adManager.setAdClicked(true);
		}
		else {
			if (!adManager.isAdShowing() && adManager.isAdClicked()) {
				adManager.setAdClicked(false);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		AdBannerManager adManager = AdBannerManager.getInstance();
		// A clicked ad stays hidden on return; otherwise the ad is shown again.
		if (adManager.isAdClicked()) {
			adManager.hideAd();
		}
		else {
			adManager.showAd();
		}
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// From Android 4.0 the type of an added window can't be changed
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so a recreated activity gets the flag back in onRestoreInstanceState, which runs
		// before onResume reads it.
		outState.putBoolean("isAdClicked", AdBannerManager.getInstance().isAdClicked());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AdBannerManager adManager = AdBannerManager.getInstance();
		adManager.setAdClicked(savedInstanceState.getBoolean("isAdClicked"));
	}
}
