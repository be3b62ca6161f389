/*
 * Builds a lock screen of two full-screen pages laid side by side in one strip twice the screen
 * width, which the user drags sideways and which then slides itself to a page. The first page
 * holds the date/time, unlock and GuiView children. The second holds weather, the switcher and the
 * background picker. Touches move the strip by changing its left margin; on release autoMove picks
 * a target page, and each later updateTogether tick steps the margin and posts it to a Handler
 * that applies it and refreshes the background. The chosen background index is loaded from a
 * content provider at startup and written back in onDestroy.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.WeatherInfo;

import java.util.ArrayList;

public class BottomDragLayout extends FrameLayout implements IUpdateable {

	/**
	 * Count of selectable backgrounds and unlock-button images; second-page backgrounds sit at
	 * index + WBG_PLUS, so index 0..3 maps to bg_1..bg_4 on page 0 and bg_5..bg_8 on page 1.
	 */
	private static final int WBG_PLUS = 4;
	public final static int UNLOCKVIEW_MARGIN_TOP = Values.getHeight(760);
	/**
	 * Children that receive updateTogether and onDestroy, in the order they were registered.
	 */
	private ArrayList<IUpdateable> mUpdateList = null;
	/**
	 * Full-screen view whose background shows the theme image; it is added first so every other
	 * child draws over it.
	 */
	private View mTowBgView;
	/**
	 * Background index 0..3, also used to pick the unlock button image, and saved on destroy.
	 */
	private int mBgIndex = 0;
	private BitmapDrawable mIndicatorOn = null;
	private BitmapDrawable mIndicatorOff = null;

	private BitmapDrawable mBgBtns[] = null;

	private LruCache<Integer, BitmapDrawable> mCache = null;
	private FrameLayout mBottomLayout = null;
	private FrameLayout mPageFstLayout = null;
	private FrameLayout mPageSecLayout = null;
	private DateTimeView mDateTimeLayout = null;
	private WeatherLayout mWeatherLayout = null;
	private UnlockView mUnlockLayout = null;
	private GuiView mGuiView = null;
	private FrameLayout mIndicatorLayout = null;
	private ImageView mIndicatorIv1 = null;
	private ImageView mIndicatorIv2 = null;
	private SwitcherLayout mSwitcherLayout = null;
	private ChangeBgLayout mChangeBgLayout = null;
	private BgView mBgView = null;
	/**
	 * Last raw touch coordinates; each move event shifts the strip by the change from these.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * While true, updateTogether keeps sliding the strip toward mAutoMoveToPage.
	 */
	private boolean mAutoMoving = false;
	/**
	 * Page the slide heads for, or -1 when none is chosen.
	 */
	private int mAutoMoveToPage = -1;
	/**
	 * Settled page: 0 means strip margin 0, 1 means margin minus one screen width. It changes only
	 * when a slide ends.
	 */
	private int mCurrPage = 0;
	/**
	 * The end-of-slide clamp in updateTogether runs only when this equals 1, the value set here.
	 */
	private int mAutoMoveDirection = 1;
	/**
	 * Pixels per tick during a slide; on a 1080 px wide screen that is 54, so a full page takes
	 * about 20 ticks.
	 */
	private int mAutoMoveSpeed = Global.sScreenWidth / 20;
	private Handler mAutoMoveHandler = null;
	/**
	 * Once set by setCustomBg, changeBg no longer replaces the theme background.
	 */
	private boolean mIsCustomBg = false;

	public BottomDragLayout(Context context, Activity activity) {
		super(context);
		init(context, activity);
	}

	/**
	 * The order of steps matters: button images are decoded before the unlock view and picker read
	 * them, the strip exists before the pages, and each page exists before its children.
	 */
	private void init(Context context, Activity activity) {
		mUpdateList = new ArrayList<IUpdateable>();
		// Created on the constructing thread's Looper, so layout changes posted from
		// updateTogether are applied on that thread.
		mAutoMoveHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (mBottomLayout != null) {
						mBottomLayout.setLayoutParams((LayoutParams) msg.obj);
					}
					changeBg(mBgIndex);
				}
			}

		};
		mIndicatorOn = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.indicator_on, null));
		mIndicatorOff = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.indicator_off, null));
		mBgBtns = new BitmapDrawable[WBG_PLUS];
		decodeBgBtns();
		addTowBgView(context);
		addBgView(context);
		addBottomLayout(context);
		addPageFstLayout(context);
		addDateTimeLayout(context);
		addUnlockLayout(context);
		addGuiView(context);
		addPageSecLayout(context);
		addWeatherLayout(context);
		addSwitcherLayout(context, activity);
		addChangeBgLayout(context);
		addIndicatorLayout();

		// Holds decoded backgrounds keyed by index, capped at 4 MB counted as row bytes times
		// height; a 720x1280 ARGB_8888 bitmap is 2880 x 1280 = 3,686,400 bytes, so only one such
		// image fits at a time.
		mCache = new LruCache<Integer, BitmapDrawable>(4 * 1024 * 1024) {

			@Override
			protected int sizeOf(Integer key, BitmapDrawable value) {
				Bitmap b = value.getBitmap();
				if (b == null) {
					return super.sizeOf(key, value);
				}
				return b.getRowBytes() * b.getHeight();
			}

		};

		// Only the first row is read: theme_shared_key equal to 1 shows the GuiView, and
		// theme_bg_key restores the background index. If the query returns null, index 0 is kept.
		Cursor cursor = getContext().getContentResolver().query(
				Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider"), null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int result = cursor.getInt(cursor.getColumnIndex("theme_shared_key"));
			if (result == 1)
				showGuiView(true);

			mBgIndex = cursor.getInt(cursor.getColumnIndex("theme_bg_key"));
			if (mUnlockLayout != null) {
				// The stored index must lie in 0..3, the range of mBgBtns.
				mUnlockLayout.changeBtn(mBgBtns[mBgIndex]);
			}
			if (mChangeBgLayout != null) {
				mChangeBgLayout.changeBtn(mBgIndex);
			}
			cursor.close();
		}
		// mCurrPage is still 0 here, so the first-page image is shown.
		updateBg(decodeBg(mBgIndex));
	}

	private void updateBg(BitmapDrawable b) {
		if (mTowBgView != null) {
			mTowBgView.setBackgroundDrawable(b);
		}
	}

	/**
	 * Returns the cached drawable, or else looks up the drawable named bg_<index+1> by name in
	 * this package, decodes it and caches it; index 2 gives bg_3.
	 */
	private BitmapDrawable decodeBg(int index) {
		BitmapDrawable bg = null;
		if (mCache != null && mCache.get(index) != null) {
			bg = mCache.get(index);
		} else {
			bg = new BitmapDrawable(getResources(),
					Util.decodeStream(
							getContext(),
							getResources().getIdentifier("bg_" + (index + 1), "drawable",
									getContext().getPackageName()), null));
			mCache.put(index, bg);
		}
		return bg;
	}

	/**
	 * Fills mBgBtns[0..3] from the drawables btn_1..btn_4, looked up by name.
	 */
	private void decodeBgBtns() {
		for (int i = 0; i < WBG_PLUS; i++) {
			mBgBtns[i] = new BitmapDrawable(getResources(), Util.decodeStream(getContext(),
					getResources().getIdentifier("btn_" + (i + 1), "drawable", getContext().getPackageName()), null));
		}
	}

	/**
	 * mCurrPage picks the image set, and it changes only when a slide finishes. So a call made
	 * during a drag still shows the page the drag started from.
	 */
	private void changeBg(int index) {
		mBgIndex = index;
		if (!mIsCustomBg) {
			if (mCurrPage == 0) {
				mTowBgView.setBackgroundDrawable(decodeBg(mBgIndex));
			} else {
				// the second page uses the backgrounds stored after the first page's set
				mTowBgView.setBackgroundDrawable(decodeBg(mBgIndex + WBG_PLUS));
			}
		}
	}

	/**
	 * Added after mTowBgView, so it draws over the theme image. It also gets ticks and the
	 * onResume/onPause calls.
	 */
	private void addBgView(Context context) {
		mBgView = new BgView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBgView.setLayoutParams(params);
		addView(mBgView);
		mUpdateList.add(mBgView);
	}

	private void addTowBgView(Context context) {
		mTowBgView = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTowBgView.setLayoutParams(params);
		addView(mTowBgView);
	}

	/**
	 * The picker highlights its own label; this callback swaps the background and the unlock
	 * button image to match.
	 */
	private void addChangeBgLayout(Context context) {
		mChangeBgLayout = new ChangeBgLayout(context, mBgBtns, mBgIndex, new ChangeBgLayout.IChangeBgListener() {

			@Override
			public void onChangeBg(int index) {
				mBgIndex = index;
				changeBg(index);
				if (mUnlockLayout != null) {
					mUnlockLayout.changeBtn(mBgBtns[index]);
				}
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = Values.getHeight(1018);
		mChangeBgLayout.setLayoutParams(params);
		mPageSecLayout.addView(mChangeBgLayout);
		mUpdateList.add(mChangeBgLayout);
	}

	private void addSwitcherLayout(Context context, Activity activity) {
		mSwitcherLayout = new SwitcherLayout(context, activity);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		params.topMargin = Values.getHeight(695);
		mSwitcherLayout.setLayoutParams(params);
		mSwitcherLayout.setPadding(0, 0, 0, Values.getHeight(40));
		mPageSecLayout.addView(mSwitcherLayout);
		mUpdateList.add(mSwitcherLayout);
	}

	private void addWeatherLayout(Context context) {
		mWeatherLayout = new WeatherLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Values.getHeight(640),
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		mWeatherLayout.setLayoutParams(params);
		mPageSecLayout.addView(mWeatherLayout);
		mUpdateList.add(mWeatherLayout);
	}

	/**
	 * Sits one screen width into the strip, directly right of the first page.
	 */
	private void addPageSecLayout(Context context) {
		mPageSecLayout = new FrameLayout(context);
		LayoutParams params = new LayoutParams(Global.sScreenWidth, LayoutParams.MATCH_PARENT, Gravity.TOP);
		params.leftMargin = Global.sScreenWidth;
		mPageSecLayout.setLayoutParams(params);
		mBottomLayout.addView(mPageSecLayout);
	}

	/**
	 * The two dots are added to this layout, not to the strip, so they stay still while pages
	 * move. The left dot lit means page 0.
	 */
	private void addIndicatorLayout() {
		mIndicatorLayout = new FrameLayout(getContext());
		LayoutParams params = new LayoutParams(Values.getWidth(50), LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		params.topMargin = Values.getHeight(78);
		mIndicatorLayout.setLayoutParams(params);
		addView(mIndicatorLayout);
		mIndicatorIv1 = new ImageView(getContext());
		LayoutParams params1 = new LayoutParams(Values.getWidth(8), Values.getWidth(8), Gravity.TOP | Gravity.LEFT);
		mIndicatorIv1.setLayoutParams(params1);
		mIndicatorIv1.setBackgroundDrawable(mIndicatorOn);
		mIndicatorLayout.addView(mIndicatorIv1);
		mIndicatorIv2 = new ImageView(getContext());
		LayoutParams params2 = new LayoutParams(Values.getWidth(8), Values.getWidth(8), Gravity.TOP | Gravity.RIGHT);
		mIndicatorIv2.setLayoutParams(params2);
		mIndicatorIv2.setBackgroundDrawable(mIndicatorOff);
		mIndicatorLayout.addView(mIndicatorIv2);
	}

	private void addGuiView(Context context) {
		mGuiView = new GuiView(context);
		LayoutParams params = new LayoutParams(Values.getWidth(70), Values.getWidth(70), Gravity.TOP);
		params.topMargin = Values.getHeight(32);
		params.leftMargin = Values.getWidth(40);
		mGuiView.setLayoutParams(params);
		mPageFstLayout.addView(mGuiView);
		mUpdateList.add(mGuiView);
	}

	private void addUnlockLayout(Context context) {
		mUnlockLayout = new UnlockView(context, mBgBtns[mBgIndex]);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
		params.topMargin = UNLOCKVIEW_MARGIN_TOP;
		mUnlockLayout.setLayoutParams(params);
		mPageFstLayout.addView(mUnlockLayout);
		mUpdateList.add(mUnlockLayout);

	}

	private void addDateTimeLayout(Context context) {
		mDateTimeLayout = new DateTimeView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Values.getWidth(510),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = Values.getHeight(125);
		mDateTimeLayout.setLayoutParams(params);
		mPageFstLayout.addView(mDateTimeLayout);
		mUpdateList.add(mDateTimeLayout);
	}

	private void addPageFstLayout(Context context) {
		mPageFstLayout = new FrameLayout(context);
		LayoutParams params = new LayoutParams(Global.sScreenWidth, LayoutParams.MATCH_PARENT, Gravity.TOP);
		mPageFstLayout.setLayoutParams(params);
		mBottomLayout.addView(mPageFstLayout);
	}

	/**
	 * Strip twice the screen width; its left margin ranges from 0 (page 0) to minus one screen
	 * width (page 1).
	 */
	private void addBottomLayout(Context context) {
		mBottomLayout = new FrameLayout(context);
		LayoutParams params = new LayoutParams(Global.sScreenWidth * 2, LayoutParams.MATCH_PARENT, Gravity.TOP);
		mBottomLayout.setLayoutParams(params);
		addView(mBottomLayout);
	}

	/**
	 * Uses raw screen coordinates so the deltas are not skewed by the view itself moving.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Returning false on a down event while unlocking means the rest of that gesture is
			// not delivered here.
			if (mUnlockLayout != null && mUnlockLayout.getIsUnlocking()) {
				return false;
			}
			// A new touch stops any slide in progress.
			mAutoMoving = false;
			mAutoMoveToPage = -1;
			mLastX = x;
			mLastY = y;
		}

			break;
		case MotionEvent.ACTION_MOVE: {
			moveSelf(x - mLastX);
			mLastX = x;
			mLastY = y;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			mAutoMoving = true;
			autoMove();
		}
			break;
		}
		return true;
	}

	/**
	 * Thresholds depend on the starting page: a 20% drag either way switches pages. With a 1080 px
	 * screen, a margin of -216 or less from page 0 goes to page 1, and a margin of -864 or more
	 * from page 1 goes to page 0. The indicator dots update at once, before the slide runs.
	 */
	private void autoMove() {
		if (mBottomLayout != null) {
			LayoutParams params = (LayoutParams) mBottomLayout.getLayoutParams();
			changeBg(mBgIndex);
			if (mCurrPage == 1) {
				if (params.leftMargin >= -0.8f * Global.sScreenWidth) {
					mAutoMoveToPage = 0;
					mIndicatorIv1.setBackgroundDrawable(mIndicatorOn);
					mIndicatorIv2.setBackgroundDrawable(mIndicatorOff);
				} else {
					mAutoMoveToPage = 1;
					mIndicatorIv1.setBackgroundDrawable(mIndicatorOff);
					mIndicatorIv2.setBackgroundDrawable(mIndicatorOn);
				}
			} else if (mCurrPage == 0) {
				if (params.leftMargin <= -0.2f * Global.sScreenWidth) {
					mAutoMoveToPage = 1;
					mIndicatorIv1.setBackgroundDrawable(mIndicatorOff);
					mIndicatorIv2.setBackgroundDrawable(mIndicatorOn);
				} else {
					mAutoMoveToPage = 0;
					mIndicatorIv1.setBackgroundDrawable(mIndicatorOn);
					mIndicatorIv2.setBackgroundDrawable(mIndicatorOff);
				}
			}
		}
	}

	/**
	 * Keeps the margin within [-width, 0]; with width 1080, margin -1000 and dx -200 gives -1200,
	 * clamped to -1080.
	 */
	private void moveSelf(int dx) {
		if (mBottomLayout != null) {
			LayoutParams params = (LayoutParams) mBottomLayout.getLayoutParams();
			params.leftMargin += dx;
			if (params.leftMargin >= 0) {
				params.leftMargin = 0;
			} else if (params.leftMargin <= -Global.sScreenWidth) {
				params.leftMargin = -Global.sScreenWidth;
			}
			mBottomLayout.setLayoutParams(params);
		}
	}

	/**
	 * Ticks go to the children first, then the slide moves one step. Example, width 1080 and speed
	 * 54 heading to page 1: -1000 becomes -1054, then -1108 is clamped to -1080, mCurrPage becomes
	 * 1 and the slide stops.
	 */
	@Override
	public void updateTogether(int count) {
		if (mUpdateList != null) {
			for (IUpdateable update : mUpdateList) {
				if(update!=null){
				update.updateTogether(count);
				}
			}
		}

		if (mAutoMoving) {
			if (mBottomLayout != null) {
				LayoutParams params = (LayoutParams) mBottomLayout.getLayoutParams();
				switch (mAutoMoveToPage) {
				case 0: {
					params.leftMargin += mAutoMoveSpeed;
					if (mAutoMoveDirection == 1) {
						if (params.leftMargin > 0) {
							params.leftMargin = 0;
							mCurrPage = 0;
							mAutoMoving = false;
						}
					}
				}
					break;
				case 1: {
					params.leftMargin -= mAutoMoveSpeed;
					if (mAutoMoveDirection == 1) {
						if (params.leftMargin < -Global.sScreenWidth) {
							params.leftMargin = -Global.sScreenWidth;
							mCurrPage = 1;
							mAutoMoving = false;
						}
					}
				}
					break;
				}
				if (mAutoMoveHandler != null) {
					// params is the strip's own object, changed in place. Posting it has the
					// handler re-apply it, which requests layout, and calls changeBg, which shows
					// the new page's image once mCurrPage has changed.
					Message.obtain(mAutoMoveHandler, 0, params).sendToTarget();
				}
			}
		}

	}

	/**
	 * Children are destroyed first, then the background index is saved through the provider and
	 * all views are removed.
	 */
	@Override
	public void onDestroy() {
		if (mUpdateList != null) {
			for (IUpdateable update : mUpdateList) {
				update.onDestroy();
			}
		}

		ContentValues cv = new ContentValues();
		cv.put("theme_bg_key", mBgIndex);
		getContext().getContentResolver().insert(
				Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider"), cv);
		removeAllViews();
	}

	public void setDisplayDate(boolean isDisplay) {
		if (mDateTimeLayout != null) {
			mDateTimeLayout.setDisplayDate(isDisplay);
		}
	}

	public void updateAlarmInfo() {
		if (mDateTimeLayout != null) {
			mDateTimeLayout.updateAlarmInfo();
		}
	}

	public void updateBatteryLevel(int level) {
		if (mDateTimeLayout != null) {
			mDateTimeLayout.updateBatteryLevel(level);
		}
	}

	public void updatePhone(int num) {

	}

	public void updateSMS(int num) {

	}

	public void updateWeatherInfo(boolean valid, WeatherInfo weatherInfo) {
		if (mWeatherLayout != null) {
			mWeatherLayout.updateWeatherInfo(valid, weatherInfo);
		}
	}

	public void showGuiView(boolean show) {
		if (mGuiView != null) {
			mGuiView.showGuiView(show);
		}
	}

	/**
	 * Runs on every onResume, so the unlock view starts each showing in its initial state.
	 */
	private void reset() {
		if (mUnlockLayout != null) {
			mUnlockLayout.reset();
		}
	}

	public void onResume() {
		reset();
		if (mBgView != null) {
			mBgView.onResume();
		}
	}

	public void onPause() {
		if (mBgView != null) {
			mBgView.onPause();
		}
	}

	/**
	 * Clears this layout's own background; mTowBgView keeps whatever image it showed last.
	 */
	public void setCustomBg() {
		mIsCustomBg = true;
		setBackgroundDrawable(null);
	}

}
