/*
 * Draws the three unlock targets and the draggable button, and runs the drag gesture. A press on
 * the button starts unlocking and the show animation. Moves re-centre the button on the finger and
 * let each UnlockItem test whether the finger is over it, and release asks every item whether it
 * succeeded. RootView's update thread calls updateTogether, which passes the show or miss start
 * time to the items and redraws. The items call back onEndShow and onEndMiss, and the latter
 * resets everything. onDestroy nulls mItems, which every other path checks.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

/**
 * The unlock button and its three targets. Touching the button pops the targets out; dropping it
 * on one unlocks through that target, a release elsewhere shrinks them away and sends the button
 * home.
 */
public class UnlockView extends View implements IUpdateable, IAnimationEndCallback {

	public enum UnlockType {
		TYPE_HOME, TYPE_PHONE, TYPE_SMS
	}

	private BitmapDrawable mBtn;
	private Paint mPaint;
	private UnlockItem[] mItems;
	/**
	 * mBtnHome is the button's resting square and is never moved. mBtnRect is the copy that is
	 * dragged, drawn and hit-tested.
	 */
	private Rect mBtnHome;
	private Rect mBtnRect;

	/**
	 * mIsUnlocking spans a gesture from a press on the button until reset. mIsShowing and
	 * mIsMissing choose which animation updateTogether drives from the matching start time in ms.
	 */
	private boolean mIsUnlocking = false;
	private boolean mIsShowing = false;
	private boolean mIsMissing = false;
	private long mShowStartTime = 0;
	private long mMissStartTime = 0;

	public UnlockView(Context context, BitmapDrawable button) {
		super(context);
		mBtn = button;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		// Layout in design units: the button is 200 wide and centred at y 560; the home target
		// sits above at y 200; phone and sms sit 230 in from each side on the button's row;
		// targets are 160 wide. On a 1080 x 1920 screen the button spans 440..640 by 460..660.
		int centerX = Global.sScreenWidth / 2;
		int centerY = Values.getHeight(560);
		mBtnHome = square(centerX, centerY, Values.getWidth(200));
		mBtnRect = new Rect(mBtnHome);
		int itemSize = Values.getWidth(160);
		// This array order is the order in which items are drawn, checked and reset. Every item
		// shares mPaint and gets this view for its end callbacks.
		mItems = new UnlockItem[] {
				new UnlockItem(context, UnlockType.TYPE_HOME, mPaint,
						Util.decodeStream(context, R.drawable.unlock_home, null),
						square(centerX, Values.getHeight(200), itemSize), this),
				new UnlockItem(context, UnlockType.TYPE_PHONE, mPaint,
						Util.decodeStream(context, R.drawable.unlock_phone, null),
						square(Values.getWidth(230), centerY, itemSize), this),
				new UnlockItem(context, UnlockType.TYPE_SMS, mPaint,
						Util.decodeStream(context, R.drawable.unlock_sms, null),
						square(Global.sScreenWidth - Values.getWidth(230), centerY, itemSize), this) };
	}

	private static Rect square(int centerX, int centerY, int size) {
		// An odd size loses 1 px, because size / 2 truncates on both sides; size 161 gives a
		// 160-wide square.
		return new Rect(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always 1000 design units, whatever the parent offers; only the width
		// follows the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Values.getHeight(1000));
	}

	/** Swaps the button's image; the drawable stays its owner's. */
	public void changeBtn(BitmapDrawable button) {
		mBtn = button;
		// postInvalidate can be called from any thread, not only the UI thread.
		postInvalidate();
	}

	/**
	 * True from a press on the button until reset, including after a successful drop.
	 */
	public boolean getIsUnlocking() {
		return mIsUnlocking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Removing the views at destroy cancels a touch still held on the button.
		if (mItems == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that does not start on the button is left to the pager.
			if (mIsUnlocking || !mBtnRect.contains(x, y)) {
				// Returning false on the down event also means the rest of that gesture is not
				// delivered to this view.
				return false;
			}
			mIsUnlocking = true;
			mShowStartTime = System.currentTimeMillis();
			mIsShowing = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// The button is centred on the finger, so a button grabbed off-centre jumps on the
			// first move.
			mBtnRect.offsetTo(x - mBtnRect.width() / 2, y - mBtnRect.height() / 2);
			for (UnlockItem item : mItems) {
				item.checkIfInArea(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean isSuccess = false;
			for (UnlockItem item : mItems) {
				// Using |= rather than || calls checkIfSuccess on every item, even after one has
				// already succeeded.
				isSuccess |= item.checkIfSuccess();
			}
			// On success nothing is reset here, so the view stays unlocking until reset is called.
			if (!isSuccess) {
				// mIsShowing is cleared because updateTogether tests it before mIsMissing;
				// otherwise the miss animation would never run.
				mIsShowing = false;
				mMissStartTime = System.currentTimeMillis();
				mIsMissing = true;
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mItems != null) {
			for (UnlockItem item : mItems) {
				item.draw(canvas);
			}
		}
		Bitmap button = mBtn != null ? mBtn.getBitmap() : null;
		// The button drawable belongs to its owner, which may recycle the bitmap, so a recycled
		// one is skipped rather than drawn.
		if (button != null && !button.isRecycled()) {
			canvas.drawBitmap(button, null, mBtnRect, mPaint);
		}
	}

	@Override
	public void updateTogether(int count) {
		if (mItems == null) {
			return;
		}
		for (UnlockItem item : mItems) {
			// At most one of the two scales is set per tick, and show wins over miss; with neither
			// set, the items only step with count.
			if (mIsShowing) {
				item.setShowScale(mShowStartTime);
			} else if (mIsMissing) {
				item.setMissScale(mMissStartTime);
			}
			item.updateTogether(count);
		}
		// Button and targets only move while unlocking; reset() redraws the rest.
		if (mIsUnlocking) {
			// postInvalidate is used because this runs on the update thread; at rest nothing is
			// redrawn on ticks.
			postInvalidate();
		}
	}

	@Override
	public void onEndShow() {
		// After the show ends, the items keep their last scale until a miss starts or reset runs.
		mIsShowing = false;
	}

	@Override
	public void onEndMiss() {
		reset();
	}

	/** Puts the targets and the button back and ends unlocking. */
	public void reset() {
		mIsShowing = false;
		mIsMissing = false;
		if (mItems != null) {
			for (UnlockItem item : mItems) {
				item.reset();
			}
		}
		// set copies the coordinates, so mBtnHome itself is never changed by a drag.
		mBtnRect.set(mBtnHome);
		mIsUnlocking = false;
		postInvalidate();
	}

	@Override
	public void onDestroy() {
		if (mItems != null) {
			for (UnlockItem item : mItems) {
				item.onDestroy();
			}
			// With mItems null, touch, draw, updateTogether and reset skip the items, so calls
			// that arrive after destroy do nothing to them.
			mItems = null;
		}
		// The button is only dropped, not recycled, because its owner frees it.
		mBtn = null;
	}
}
