// Stand-in for the push client library's GCMRegistrar. It plays the push service's part: register
// answers at once with a registration id made for this device and sender.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public final class GCMRegistrar {

	// Every device here can take push messages, and the manifest is checked by the build.
	public static void checkDevice(Context context) {
	}

	/**
	 * The library's checks throw on failure, but these empty ones never do.
	 */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String senderId) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", "APA91" + UUID.nameUUIDFromBytes((senderId + ":" + deviceId).getBytes()));
		context.startService(intent);
	}
}
