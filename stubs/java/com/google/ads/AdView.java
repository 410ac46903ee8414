// Stand-in for the AdMob SDK's AdView: no ad service reaches this machine, so a loaded ad is a
// plain placeholder banner, and the listener hears onReceiveAd as from the real service.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener adListener;
	private boolean loading;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The request is ignored, and unlike the SDK, onFailedToReceiveAd is never reported.
	 */
	public void loadAd(AdRequest request) {
		loading = true;
		post(new Runnable() {
			@Override
			public void run() {
				if (loading) {
					loading = false;
					setBackgroundColor(Color.rgb(0x0d, 0x47, 0xa1));
					setTextColor(Color.WHITE);
					setText("Ad");
					if (adListener != null) {
						adListener.onReceiveAd(AdView.this);
					}
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public void stopLoading() {
		loading = false;
	}
}
