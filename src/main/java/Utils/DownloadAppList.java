/*
 * Reads a JSON array of apps from the app server and downloads each app's icon into the private
 * files folder. Back on the main thread, it appends the apps to the gallery's shared appList and
 * refreshes the list dialog's adapter when one exists. A parse error keeps the apps read before
 * it, so a bad entry shortens the list rather than emptying it.
 */
package Utils;

import android.os.AsyncTask;

import com.torlevia.DTO.App;
import com.torlevia.MoeGallery.Activity_MoeGallery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app list and its icons from the app server. The icons go into the files dir as
 * capNameFromPackage(package) + ".png"; the list fills Activity_MoeGallery.appList.
 */
public class DownloadAppList extends AsyncTask<Void, Void, ArrayList<App>> {
	private static final String SERVER = "http://www.app-server.example/";
	private Activity_MoeGallery activity;

	public DownloadAppList(Activity_MoeGallery activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<App> doInBackground(Void... params) {
		ArrayList<App> apps = new ArrayList<App>();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole reply is buffered before it is decoded as UTF-8, so multibyte text is
			// never cut apart between reads.
			FileUtil.copy(new URL(SERVER + "app_list.json").openStream(), bos);
			JSONArray list = new JSONArray(bos.toString("UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject app = list.getJSONObject(i);
				// Every field is required: getString throws JSONException on a missing key, which
				// ends the loop at that entry.
				apps.add(new App(app.getString("appName"), app.getString("description"), app.getString("descriptionJp"),
						app.getString("packageName"), app.getString("url")));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Each icon is fetched in its own try, so one missing image leaves the other icons and the
		// list intact.
		for (App app : apps) {
			String imgName = GeneralUtil.capNameFromPackage(app.getPackageName());
			try {
				FileUtil.copy(new URL(SERVER + "img/" + imgName + ".png").openStream(),
						new FileOutputStream(new File(activity.getFilesDir(), imgName + ".png")));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	@Override
	protected void onPostExecute(ArrayList<App> apps) {
		// addAll appends, so running the task twice puts each entry in twice; the tests clear
		// appList before every case.
		Activity_MoeGallery.appList.addAll(apps);
		// While no adapter exists, the entries simply wait in appList for whatever builds the list
		// later.
		if (Activity_MoeGallery.dlgListAdapter != null) {
			Activity_MoeGallery.dlgListAdapter.notifyDataSetChanged();
		}
	}
}
