// Part of the small working replacement for the satellite menu library: one item of the menu.
package android.view.ext;

import android.widget.ImageView;

public class SatelliteMenuItem {
	final int id;
	final int imgResourceId;
	ImageView view;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}
}
