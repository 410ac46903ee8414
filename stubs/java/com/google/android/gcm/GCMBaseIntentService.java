// Stand-in for the push client library's GCMBaseIntentService. No push service reaches this
// machine: it only hands the push service's intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	/**
	 * Unlike the push client library, this stub stores no registration id, never retries a failed
	 * registration and sends every received message to onMessage.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		}
		else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			if (intent.getStringExtra("registration_id") != null) {
				onRegistered(this, intent.getStringExtra("registration_id"));
			}
			else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(this, intent.getStringExtra("unregistered"));
			}
			else {
				onError(this, intent.getStringExtra("error"));
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);
}
