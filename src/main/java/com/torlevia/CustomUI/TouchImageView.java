package com.torlevia.CustomUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView with pinch zoom. A tap on its right third asks for the next page, on its left
 * third for the previous one; the click listener reads that with getPageNaviDir().
 */
public class TouchImageView extends ImageView {
	public static final int NEXT = 1;
	public static final int BACK = -1;
	/**
	 * Callers see NONE only as neither NEXT nor BACK.
	 */
	private static final int NONE = 0;

	private int pageNaviDir = NONE;
	private boolean isScaled = false;
	/**
	 * Stays 1 until setMaxZoom is called, so pinching changes nothing before that.
	 */
	private float maxZoom = 1f;
	private float saveScale = 1f;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom from the fitted picture, kept between 1 and maxZoom
				if (getScaleType() != ScaleType.MATRIX) {
					// Copied before the switch, while getImageMatrix still holds the fitted
					// scaling.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				float newScale = Math.max(1f, Math.min(maxZoom, saveScale * detector.getScaleFactor()));
				// The factor applies to the current matrix: at saveScale 3 and maxZoom 4, a
				// gesture factor of 2 gives newScale 4 and factor 4/3.
				float factor = newScale / saveScale;
				saveScale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				// Marks the gesture so that its ACTION_UP turns no page.
				isScaled = true;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, ACTION_DOWN included, before the tap logic runs.
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isScaled = false;
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// A pinch is no page turn
			if (isScaled) {
				pageNaviDir = NONE;
			}
			else if (event.getX() > getWidth() * 2 / 3f) {
				pageNaviDir = NEXT;
			}
			else if (event.getX() < getWidth() / 3f) {
				pageNaviDir = BACK;
			}
			else {
				pageNaviDir = NONE;
			}
		}
		// super handles the click after pageNaviDir is set, so the listener reads the new value.
		return super.onTouchEvent(event);
	}

	// A new picture starts fitted again
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Scale 1 matches FIT_CENTER, so the next pinch copies the fitted matrix again.
		saveScale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
	}

	public int getPageNaviDir() {
		return pageNaviDir;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}
}
