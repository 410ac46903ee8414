/*
 * Starts a DownloadApp task with this activity and closes at once, so the activity shows no screen
 * of its own.
 */
package com.torlevia.MoeGallery;

import Utils.DownloadApp;

import android.app.Activity;
import android.os.Bundle;

public class Activity_DownloadApp extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DownloadApp downloadAppTask = new DownloadApp(this);
		downloadAppTask.execute();    
		finish();
    }
}
