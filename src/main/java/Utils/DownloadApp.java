/*
 * Downloads an APK from MoeGallery.APP_URL on a background thread, adds one to the stored trial
 * count, and then on the main thread hands the saved file to the package installer. doInBackground
 * returns null on an I/O failure, and onPostExecute then starts nothing, so APP_URL has to be set
 * before execute is called.
 */
package Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.torlevia.MoeGallery.MoeGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads the companion app from MoeGallery.APP_URL into the download folder, counts the trial
 * and starts the package installer on it.
 */
public class DownloadApp extends AsyncTask<Void, Void, File> {
	private Activity activity;

	public DownloadApp(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected File doInBackground(Void... params) {
		// The file is named from the part after the package name's last dot, plus ".apk", in the
		// external download folder, so a new download writes over an earlier copy.
		File apk = new File(FileUtil.extFolder(MoeGallery.downloadFolder), GeneralUtil.capNameFromPackage("com.torlevia.DojinWalker") + ".apk");
		System.out.println("download -> " + MoeGallery.APP_URL);
		try {
			FileUtil.copy(new URL(MoeGallery.APP_URL).openStream(), new FileOutputStream(apk));
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		SharedPreferences pref = activity.getSharedPreferences(MoeGallery.PREFNAME, Context.MODE_PRIVATE);
		// The trial is counted only after a full copy, because a failed copy has already returned
		// null above; commit writes synchronously, which this background thread can afford.
		pref.edit().putInt(MoeGallery.PREFKEY_DW_TRIALS, pref.getInt(MoeGallery.PREFKEY_DW_TRIALS, 0) + 1).commit();
		return apk;
	}

	@Override
	protected void onPostExecute(File apk) {
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}
}
