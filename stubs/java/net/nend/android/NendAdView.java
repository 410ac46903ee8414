// Stand-in for the nend SDK's NendAdView: no ad service reaches this machine, so a loaded ad is a
// plain placeholder banner.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {

	/**
	 * spotId and apiKey are ignored.
	 */
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void loadAd() {
		setBackgroundColor(Color.rgb(0xff, 0xb3, 0x00));
		setTextColor(Color.BLACK);
		setText("nend ad");
	}
}
