/*
 * Shows a row of four tappable cells, each with a button image above a fixed label. The label of
 * the selected cell gets the selected_bg highlight. A tap moves the highlight to that cell and
 * reports its index through IChangeBgListener, while changeBtn moves the highlight without
 * reporting. Both rely on each cell's label being its child at position 1.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

public class ChangeBgLayout extends LinearLayout implements IUpdateable, View.OnClickListener {
	/**
	 * Each cell's position in this array is the index reported to the listener.
	 */
	private LinearLayout mBgLayouts[];
	private IChangeBgListener mChangeBgListener;

	/**
	 * bgBtns must hold at least four entries; a null entry leaves that cell's image empty.
	 */
	public ChangeBgLayout(Context context, BitmapDrawable[] bgBtns, int bgIndex, IChangeBgListener changeBgListener) {
		super(context);
		mChangeBgListener = changeBgListener;
		setOrientation(LinearLayout.HORIZONTAL);
		mBgLayouts = new LinearLayout[4];
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(Values.getWidth(100), Values.getWidth(100));
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		for (int i = 0, length = mBgLayouts.length; i < length; i++) {
			mBgLayouts[i] = new LinearLayout(context);
			mBgLayouts[i].setOrientation(LinearLayout.VERTICAL);
			mBgLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);
			mBgLayouts[i].setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Values.getWidth(115),
					LayoutParams.WRAP_CONTENT);
			// Adds a 50-unit gap before every cell but the first.
			if (i != 0) {
				params.leftMargin = Values.getWidth(50);
			}

			mBgLayouts[i].setLayoutParams(params);
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(iparams);
			mBgLayouts[i].addView(iv);
			if (bgBtns[i] != null) {
				iv.setBackgroundDrawable(bgBtns[i]);
			}
			TextView tv = new TextView(context);
			tparams.topMargin = Values.getHeight(25);
			tv.setLayoutParams(tparams);
			tv.setGravity(Gravity.CENTER);
			mBgLayouts[i].addView(tv);

			if (i == 0) {
				tv.setText("Sapphier");
			} else if (i == 1) {
				tv.setText("Violet");
			} else if (i == 2) {
				tv.setText("Neon");
			} else if (i == 3) {
				tv.setText("Mazarine");
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			// Sets the highlight for the starting index.
			if (bgIndex == i) {
				tv.setBackgroundResource(R.drawable.selected_bg);
			}
			addView(mBgLayouts[i]);
		}
	}

	@Override
	public void updateTogether(int count) {

	}

	/**
	 * After this mBgLayouts is null, so onClick and changeBtn must not be called again.
	 */
	@Override
	public void onDestroy() {
		if (mBgLayouts != null) {
			for (LinearLayout layout : mBgLayouts) {
				layout.removeAllViews();
			}
			mBgLayouts = null;
		}
		mChangeBgListener = null;
		removeAllViews();
	}

	/**
	 * Matches the tapped view by identity against every cell, highlights it and clears the others.
	 * Tapping the third cell reports 2, which the listener in BottomDragLayout turns into bg_3.
	 */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < 4; i++) {
			LinearLayout layout = mBgLayouts[i];
			View tv = layout.getChildAt(1);
			if (layout == v) {
				tv.setBackgroundResource(R.drawable.selected_bg);
				if (mChangeBgListener != null) {
					mChangeBgListener.onChangeBg(i);
				}
			} else {
				tv.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * An index outside 0..3 leaves every label without a highlight.
	 */
	public void changeBtn(int mBgIndex) {
		for (int i = 0; i < 4; i++) {
			LinearLayout layout = mBgLayouts[i];
			View tv = layout.getChildAt(1);
			if (i == mBgIndex) {
				tv.setBackgroundResource(R.drawable.selected_bg);

			} else {
				tv.setBackgroundDrawable(null);
			}
		}

	}

	/**
	 * Receives the index 0..3 of the tapped cell.
	 */
	public interface IChangeBgListener {
		public void onChangeBg(int index);
	}
}
