// Small working replacement for the satellite menu library: a main button that opens its items on
// an arc and closes them again, and tells a listener which item was clicked.
package android.view.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendavel.animeart056.R;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private final ImageView mainImage;
	private final List<SatelliteMenuItem> menuItems = new ArrayList<SatelliteMenuItem>();
	private SateliteClickedListener itemClickedListener;
	private boolean isOpen = false;
	private int expandDuration;
	private boolean closeItemsOnClick;
	private float totalSpacingDegree;
	private int satelliteDistance;
	private int spAnimViewId = -1;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SatelliteMenu);
		expandDuration = a.getInt(R.styleable.SatelliteMenu_expandDuration, 400);
		closeItemsOnClick = a.getBoolean(R.styleable.SatelliteMenu_closeOnClick, true);
		totalSpacingDegree = a.getFloat(R.styleable.SatelliteMenu_totalSpacingDegree, 90);
		satelliteDistance = a.getDimensionPixelSize(R.styleable.SatelliteMenu_satelliteDistance, 200);
		int mainImageId = a.getResourceId(R.styleable.SatelliteMenu_mainImage, R.drawable.sat_main);
		a.recycle();

		mainImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.sat_main, this, false);
		mainImage.setImageResource(mainImageId);
		mainImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpen) {
					close();
				}
				else {
					open();
				}
			}
		});
		addView(mainImage);
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			item.view = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.sat_item_cr, this, false);
			item.view.setImageResource(item.imgResourceId);
			item.view.setTag(item.id);
			item.view.setVisibility(View.GONE);
			item.view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sat_item_anim_click));
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.id);
					}
					if (closeItemsOnClick) {
						close();
					}
				}
			});
			menuItems.add(item);
			// Items sit below the main button, which stays on top.
			addView(item.view, getChildCount() - 1);
		}
	}

	// Items spread from the main button over totalSpacingDegree, upwards and to the right.
	private void open() {
		isOpen = true;
		mainImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sat_main_rotate_left));
		int count = menuItems.size();
		for (int i = 0; i < count; i++) {
			final SatelliteMenuItem item = menuItems.get(i);
			double angle = Math.toRadians(count > 1 ? totalSpacingDegree * i / (count - 1) : 0);
			item.view.setVisibility(View.VISIBLE);
			item.view.animate().translationX((float) (satelliteDistance * Math.cos(angle)))
					.translationY((float) (-satelliteDistance * Math.sin(angle))).setDuration(expandDuration)
					.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.anim.sat_item_overshoot_interpolator))
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							if (item.id == spAnimViewId) {
								item.view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.heartbeat3));
							}
						}
					});
		}
	}

	private void close() {
		isOpen = false;
		mainImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sat_main_rotate_right));
		for (final SatelliteMenuItem item : menuItems) {
			item.view.animate().translationX(0).translationY(0).setDuration(expandDuration)
					.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.anim.sat_item_anticipate_interpolator))
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							item.view.setVisibility(View.GONE);
						}
					});
		}
	}

	public void setOnItemClickedListener(SateliteClickedListener itemClickedListener) {
		this.itemClickedListener = itemClickedListener;
	}

	public void setSatelliteDistance(int satelliteDistance) {
		this.satelliteDistance = satelliteDistance;
	}

	public void setExpandDuration(int expandDuration) {
		this.expandDuration = expandDuration;
	}

	public void setCloseItemsOnClick(boolean closeItemsOnClick) {
		this.closeItemsOnClick = closeItemsOnClick;
	}

	public void setTotalSpacingDegree(float totalSpacingDegree) {
		this.totalSpacingDegree = totalSpacingDegree;
	}

	public void setSpAnimViewId(int spAnimViewId) {
		this.spAnimViewId = spAnimViewId;
	}
}
