/*
 * Declares a boot broadcast receiver whose onReceive does nothing.
 */
package com.fendavel.animeart056;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
