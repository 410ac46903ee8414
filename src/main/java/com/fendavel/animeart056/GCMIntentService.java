/*
 * Handles GCM callbacks for the app. On registration, it posts the new ID to a web server and
 * keeps it in shared preferences only once the server confirms. On a message, a package already
 * listed in NotifiedApp.txt in the download folder is dropped. Otherwise NotificationTask fetches
 * a PNG named from the package into the app's files directory. Then, on the UI thread, it records
 * the package in that list and posts a custom notification built from JSON extras. The url extra's
 * scheme decides where a tap on the notification leads.
 */
package com.fendavel.animeart056;

import Utils.FileUtil;
import Utils.GeneralUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.torlevia.MoeGallery.Activity_AppWebpage;
import com.torlevia.MoeGallery.Activity_DownloadApp;
import com.torlevia.MoeGallery.MoeGallery;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  @desc         This class is to receive GCM notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		System.out.println("on Message (MoeGallery)");
		// Lets FileUtil prune the notified-package record before it is read, so the check below
		// sees whatever the pruning leaves.
		FileUtil.delOutdateFile(MoeGallery.downloadFolder, "NotifiedApp.txt", 60);
		String notifiedPackages = FileUtil.readTextExtStorage(MoeGallery.downloadFolder,
				"NotifiedApp.txt");

		String packageName = intent.getStringExtra("packageName");
		// The list is newline-separated, as isAppNotified writes it. A listed package skips the
		// image download entirely, and the list is checked again in onPostExecute.
		if (!Arrays.asList(notifiedPackages.split("\n")).contains(packageName)) {
			NotificationTask notificationTask = new NotificationTask(ctx, intent);
			notificationTask.execute();
		}
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {
		System.out.println("Device registered: regId = " + regId);
		SharedPreferences pref = getSharedPreferences(MoeGallery.PREFNAME, MODE_PRIVATE);
		String GCMRegId = pref.getString(MoeGallery.GCM_REG_ID, "");
		// A new server registration starts only when the ID differs from the stored one. The
		// stored ID is written only after the server reports success, so a failed attempt is
		// retried on the next onRegistered.
		if (GCMRegId.equals("") || !GCMRegId.equals(regId)) {
			// send the reg id to web server
			RegisterRemoteServerTask registerRemoteServerTask = new RegisterRemoteServerTask(
					ctx, regId);
			registerRemoteServerTask.execute();
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	/**
	 * Downloads the notification image off the UI thread, then builds and shows the notification
	 * in onPostExecute. imgName is set in doInBackground and read afterwards, so the two steps
	 * share it through this field.
	 */
	private class NotificationTask extends AsyncTask {
		private Context ctx;
		private Intent intent;
		private String imgName;

		public NotificationTask(Context ctx, Intent intent) {
			this.ctx = ctx;
			this.intent = intent;
		}

		@Override
		protected Object doInBackground(Object... args) {
			String packageName = intent.getStringExtra("packageName");
			// The same imgName names both the remote PNG and the local copy, so both steps must
			// derive it identically.
			imgName = GeneralUtil.capNameFromPackage(packageName);

			String urlStr = "http://www.app-server.example/img/" + imgName + ".png";
			try {
				// Get Network image
				URL url = new URL(urlStr);
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();

				ByteArrayOutputStream baf = new ByteArrayOutputStream();
				FileUtil.copy(is, baf);

				// Save Image to internal
				File internalFile = imageFile(ctx, imgName);
				FileOutputStream fos = new FileOutputStream(internalFile);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here is only logged; the notification is still attempted with
				// whatever image file is already present.
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			String notifyTitle;
			String notifyScrollTitle;
			String notifyContent;
			String url;
			int id;

			String packageName = intent.getStringExtra("packageName");
			// This check both tests and records the package. It also covers two messages for one
			// package whose downloads were both started before either notification was posted.
			if (!isAppNotified(ctx, packageName)) {
				System.out.println("Making Notification !!!");

				// Setup Image
				FileInputStream is = null;
				try {
					is = new FileInputStream(imageFile(ctx, imgName));
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap bm = BitmapFactory.decodeStream(is);
				FileUtil.close(is);

				// Extract Notification Message
				notifyTitle = intent.getStringExtra("notifyTitle");
				notifyScrollTitle = intent.getStringExtra("notifyScrollTitle");
				notifyContent = intent.getStringExtra("notifyContent");
				url = intent.getStringExtra("url");
				// Normalising a missing url to empty lets the startsWith checks below run without
				// a null test.
				url = (url == null) ? "" : url.trim();

				String idStr = intent.getStringExtra("id");
				// The id serves as both the notification ID and the PendingIntent request code. A
				// later message with the same id therefore replaces the earlier notification, and
				// FLAG_UPDATE_CURRENT refreshes its extras.
				id = 0;
				if (idStr != null)
					id = Integer.parseInt(idStr);

				RemoteViews rv = new RemoteViews(ctx.getPackageName(),
						R.layout.notification);
				rv.setImageViewBitmap(R.id.image, bm);
				try {
					JSONObject titleJson = new JSONObject(notifyTitle);
					rv.setTextViewText(R.id.title, titleJson.getString("text"));
					// Colours arrive as hex RGB without alpha. For example, "ff0000" parses to
					// 0xFF0000, and adding 255 * 0x1000000 (0xFF000000) gives 0xFFFF0000, an
					// opaque red ARGB int.
					int textColor = Integer.parseInt(
							titleJson.getString("color"), 16);
					// Add a full alpha channel to the RGB color
					rv.setTextColor(R.id.title,
							(textColor + (255 * 0x1000000)));
					// The size value must be an integer string; it is set through the TextView
					// setTextSize method by name.
					rv.setFloat(R.id.title, "setTextSize",
							Integer.parseInt(titleJson
									.getString("size")));

					// The content
					JSONObject contentJson = new JSONObject(notifyContent);
					// The Japanese text is URL-encoded in the payload and is decoded as UTF-8; the
					// default text is used as given.
					if (GeneralUtil.isShowJpContent()) {
						rv.setTextViewText(
								R.id.content,
								URLDecoder.decode(
										contentJson.getString("textjp"),
										"UTF-8"));
					} else {
						rv.setTextViewText(R.id.content,
								contentJson.getString("text"));
					}
					textColor = Integer.parseInt(contentJson.getString("color"),
							16);
					rv.setTextColor(R.id.content,
							(textColor + (255 * 0x1000000)));
					rv.setFloat(R.id.content, "setTextSize",
							Integer.parseInt(contentJson
									.getString("size")));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				NotificationManager notificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(
						R.drawable.app_icon_small, "Notification arrived: "
								+ notifyScrollTitle, System.currentTimeMillis());
				notification.contentView = rv;
				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				// An empty Intent stays the target when the url matches none of the schemes below.
				Intent naviIntent = new Intent();
				if (url.startsWith("market://")) {
					naviIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else if (url.startsWith("http://")
						|| url.startsWith("https://")) {
					// Web links open inside the app's own page activity, which receives both the
					// url and the package name.
					naviIntent = new Intent(ctx, Activity_AppWebpage.class);
					naviIntent.putExtra("url", url);
					naviIntent.putExtra("packageName", packageName);
				} else if (url.startsWith("app://")) {
					if (GeneralUtil.isDojinWalkerInstalled(ctx)) {
						PackageManager pm = ctx.getPackageManager();
						// When the companion package is installed, its launcher intent is used and
						// the url is ignored.
						naviIntent = pm
								.getLaunchIntentForPackage("com.torlevia.DojinWalker");
					} else {
						MoeGallery.APP_URL = url.replace("app://", "http://");
						naviIntent = new Intent(ctx,
								Activity_DownloadApp.class);
					}
				}
				PendingIntent contentIntent = PendingIntent.getActivity(ctx,
						id, naviIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;

				notificationManager.notify(id, notification);
			}
		}

	}

	/*
	 * @desc : Resolve the image file for imgName inside the app's files directory
	 */
	private static File imageFile(Context ctx, String imgName) throws IOException {
		// Both paths are canonicalised so that ".." segments and links are resolved before the
		// prefix comparison.
		File base = ctx.getFilesDir().getCanonicalFile();
		File file = new File(base, imgName + ".png").getCanonicalFile();
		// For example, an imgName of "../x" resolves to the parent of the files directory, fails
		// this prefix test and is rejected. The appended separator also rejects a sibling
		// directory whose name merely begins with the base name.
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new FileNotFoundException("Invalid image name: " + imgName);
		}
		return file;
	}

	/*
	 * @desc : Check if the notification has been shown according to packageName,
	 *         and record the packageName if it has not
	 */
	private boolean isAppNotified(Context ctx, String packageName) {
		String notifiedPackages = FileUtil.readTextExtStorage(MoeGallery.downloadFolder,
				"NotifiedApp.txt");
		boolean result;
		if (Arrays.asList(notifiedPackages.split("\n")).contains(packageName)) {
			result = true;
		} else {
			// The new package is prepended to the list, so the newest entry comes first.
			FileUtil.writeTextExtStorage(MoeGallery.downloadFolder, "NotifiedApp.txt",
					packageName + "\n" + notifiedPackages);
			result = false;
		}
		return result;
	}

	/**
	 * Posts the registration ID, package name and ANDROID_ID as a UTF-8 form to the server. It
	 * stores the ID in preferences only when the reply body, after cleanup, is exactly "GCM_Suc".
	 */
	private class RegisterRemoteServerTask extends AsyncTask {
		private Context ctx;
		private String regId;

		public RegisterRemoteServerTask(Context ctx, String regId) {
			this.ctx = ctx;
			this.regId = regId;
		}

		@Override
		protected Object doInBackground(Object... args) {
			// Create new HttpClient and Post Header
			String uriAPI = "http://www.app-server.example/gcm_reg.php";

			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("packageName", ctx
					.getPackageName()));
			params.add(new BasicNameValuePair("regId", regId));
			String deviceId = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			params.add(new BasicNameValuePair("deviceId", deviceId));
			System.out.println("device Id -> " + deviceId);

			HttpResponse httpResponse;
			String result = "";
			try {
				// Set the encoded params to http request
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Turn off expect-continue
				HttpParams httpParams = httpRequest.getParams();
				// With expect-continue off, the body is sent at once instead of waiting for an
				// interim 100 Continue response.
				httpParams.setParameter("http.protocol.expect-continue", false);

				// Post the request
				httpResponse = new DefaultHttpClient().execute(httpRequest);
				// Get response
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					result = EntityUtils.toString(httpResponse.getEntity());
					// Before the comparison, this character sequence and any line breaks are
					// removed from the body.
					result = result.replaceAll("\u00ef\u00bb\u00bf", "");
					result = result.replaceAll("\n", "");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-200 status or an exception leaves result empty, so nothing is saved in those
			// cases.
			if (result.trim().equals("GCM_Suc")) {
				// Save the Registration ID to shared preference.
				SharedPreferences pref = ctx.getSharedPreferences(MoeGallery.PREFNAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(MoeGallery.GCM_REG_ID, regId);
				// A synchronous commit is acceptable here because this runs on the background
				// thread.
				editor.commit();
			}
			return null;
		}

	}
}
