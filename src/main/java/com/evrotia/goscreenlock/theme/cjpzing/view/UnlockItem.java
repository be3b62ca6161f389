/*
 * Each instance is one unlock target icon that can appear, be dragged onto, shake and disappear,
 * with its state driven by per-frame calls. The owner calls setShowScale or setMissScale with a
 * shared start time so that all items scale together. It feeds drag points to checkIfInArea and
 * calls updateTogether to advance the move and shake animations, then draw. Static fields are
 * shared by every instance: a flag that lets only one item claim the drag point at a time, and
 * counters that fire the show or miss callback once three items have finished.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.evrotia.goscreenlock.theme.cjpzing.AppUtil;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

/**
 * <br>功能简述: 解锁栏目
 */
public class UnlockItem implements IUpdateable {

	private Context mContext;
	/**
	 * 类型
	 */
	private UnlockView.UnlockType mUnlockType;

	private Paint mP;

	private Bitmap mBitmap;
	/**
	 * 用于绘图坐标信息
	 */
	private Rect mRect;

	/**
	 * Starts at 0, so the item is invisible until the show animation scales it up.
	 */
	private float mScale = 0;
	private float mRotate = 0;

	/**
	 * The in-area, out-area and rotate flags each select one animation that updateTogether runs;
	 * the out animation ends by starting the rotate animation.
	 */
	private boolean mIsSelfInArea = false;
	private boolean mIsSelfOutArea = false;
	private boolean mIsSelfRotate = false;

	/**
	 * 显示动画结束标签
	 */
	private boolean mIsFinishShow = false;
	/**
	 * 移开动画结束标签
	 */
	private boolean mIsFinishMiss = false;

	/**
	 * All durations are in milliseconds and divide elapsed time to give a progress value from 0 to
	 * 1.
	 */
	private static final float SHOW_DURATION = 300;
	private static final float MISS_DURATION = 300;
	private static final float MOVE_IN_DURATION = 50;
	private static final float MOVE_OUT_DURATION = 300;
	private static final float ROTATE_DURATION = 600;

	private long mStartTime = 0;

	private int mCenterX, mCenterY;
	/**
	 * 距离目标区域x轴的距离
	 */
	private int mLengthX = 0;
	/**
	 * 距离目标区域y轴的距离
	 */
	private int mLengthY = 0;

	private IAnimationEndCallback mCallback;

	/**
	 * 显示动画的插值器
	 */
	private ShowInterpolator mShowInterpolator = new ShowInterpolator();
	/**
	 * 弹出的插值器
	 */
	private OvershootInterpolator mOvershootInterpolator = new OvershootInterpolator(2.0f);
	/**
	 * 抖动的插值器
	 */
	private CycleInterpolator mCycleInterpolator = new CycleInterpolator(2.0f);

	/**
	 * The home position and size from the constructor; mRect is moved in place, and these values
	 * are used to put it back.
	 */
	private int mLeft, mTop;
	private int mWidth, mHeight;

	/**
	 * 是否有某个item进入到指定区域 true表示有
	 */
	private static boolean sIsInArea = false;

	/**
	 * 触摸区域的范围设置
	 */
	private int mInAreaLength = Values.getWidth(150);

	/**
	 * Class-wide counts, so the threshold of 3 in the scale methods only works when three items
	 * run together.
	 */
	private static int sEndShowCount = 0;
	private static int sEndMissCount = 0;

	public UnlockItem(Context context, UnlockView.UnlockType type, Paint pp,
			Bitmap bitmap, Rect rect, IAnimationEndCallback callback) {
		this.mContext = context;
		this.mUnlockType = type;
		this.mP = pp;
		this.mBitmap = bitmap;
		this.mRect = rect;
		this.mCallback = callback;
		this.mLeft = mRect.left;
		this.mTop = mRect.top;
		this.mWidth = mRect.width();
		this.mHeight = mRect.height();
		// A new item restarts the shared counts, so a freshly built set of items counts its
		// finished animations from zero.
		sEndShowCount = 0;
		sEndMissCount = 0;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		// Scale and rotation both pivot on the current rect centre, so a moved icon still shrinks
		// and shakes in place.
		canvas.scale(mScale, mScale, mRect.centerX(), mRect.centerY());
		canvas.rotate(mRotate, mRect.centerX(), mRect.centerY());
		canvas.drawBitmap(mBitmap, null, mRect, mP);
		canvas.restore();
	}

	/**
	 * 因为有3个ITEM的播放动画要结束，所以结束的个数达到三个时，要调用动画结束的回调方法
	 * 这个方法也是需要重置静态变量的数据
	 */
	public void resetOnEndAnim() {
		sEndShowCount = 0;
		sEndMissCount = 0;
		mIsFinishShow = false;
		mIsFinishMiss = false;
		// Clearing the shared flag lets any item claim the drag point again.
		sIsInArea = false;
		mIsSelfInArea = false;
	}

	/**
	 * resetOnEndAnim在3个item动画结束的时候只需要被调用一次
	 */
	public void reset() {
		resetOnEndAnim();
		mScale = 0;
		mRotate = 0;
		mRect.left = mLeft;
		mRect.right = mRect.left + mWidth;
		mRect.top = mTop;
		mRect.bottom = mRect.top + mHeight;
	}

	/**
	 * Sends the unlock intent that matches this item's type, with an extra of phone, sms or null,
	 * only if this item holds the drag point, and returns whether it did.
	 */
	public boolean checkIfSuccess() {
		// 当属性被改变过才进行检测，以得到该项是否就是被拖入到指定区域
		if (mIsSelfInArea) {
			switch (mUnlockType) {
			case TYPE_HOME:
				AppUtil.sendUnlockWithIntent(mContext, null, null, null);
				break;
			case TYPE_PHONE:
				AppUtil.sendUnlockWithIntent(mContext,
						"phone", null, null);
				break;
			case TYPE_SMS:
				AppUtil.sendUnlockWithIntent(mContext,
						"sms", null, null);
				break;
			default:
				break;
			}
		}
		return mIsSelfInArea;
	}

	public void checkIfInArea(int centerX, int centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
		// 拖动点进入该项的范围内
		if (Math.sqrt(Math.pow(mLeft + mWidth / 2 - centerX, 2)
				+ Math.pow(mTop + mHeight / 2 - centerY, 2)) < mInAreaLength) {
			// Double-checked under the class lock, so only one item claims the point even when
			// several are tested at once.
			if (!sIsInArea) {
				synchronized (UnlockItem.class) {
					if (!sIsInArea) {
						sIsInArea = true;
						mIsSelfInArea = true;
						mStartTime = System.currentTimeMillis();
						// The offset from the rect centre to the drag point; for example, a centre
						// at 100 and a drag at 130 give -30, which moveSelfIn uses.
						mLengthX = mRect.centerX() - centerX;
						mLengthY = mRect.centerY() - centerY;
						AppUtil.getvibrator(mContext);
					}
				}
			}
		} else {
			if (mIsSelfInArea) {
				mIsSelfInArea = false;
				mIsSelfOutArea = true;
				mStartTime = System.currentTimeMillis();
				// Records how far the icon has moved from home, so moveSelfOut can carry it back
				// from there.
				mLengthX = mRect.left - mLeft;
				mLengthY = mRect.top - mTop;
			}
		}
	}

	private void moveSelfRotate() {
		float cyclePercent = (System.currentTimeMillis() - mStartTime) / ROTATE_DURATION;
		if (cyclePercent < 0 || cyclePercent > 1) {
			mRotate = 0;
			mIsSelfRotate = false;
		} else {
			// CycleInterpolator(2) runs two sine cycles over 600 ms; times 50, this swings the
			// icon by up to 50 degrees each way.
			mRotate = mCycleInterpolator.getInterpolation(cyclePercent) * 50;
		}
	}

	private void moveSelfOut() {
		float cyclePercent = (System.currentTimeMillis() - mStartTime) / MOVE_OUT_DURATION;
		if (cyclePercent < 0 || cyclePercent > 1) {
			mRect.left = mLeft;
			mRect.right = mRect.left + mWidth;
			mRect.top = mTop;
			mRect.bottom = mRect.top + mHeight;
			// The shared flag is released only once the return move ends, so no other item can be
			// claimed while one is still coming back.
			sIsInArea = false;
			mIsSelfOutArea = false;
			mIsSelfRotate = true;
			mStartTime = System.currentTimeMillis();
		} else {
			// The overshoot makes the icon pass its home position briefly before it settles there.
			cyclePercent = mOvershootInterpolator.getInterpolation(cyclePercent);
			mRect.left = (int) (mLeft + mLengthX * (1 - cyclePercent));
			mRect.right = mRect.left + mWidth;
			mRect.top = (int) (mTop + mLengthY * (1 - cyclePercent));
			mRect.bottom = mRect.top + mHeight;
		}
	}

	private void moveSelfIn(int centerX, int centerY) {
		// With a 50 ms duration, the icon reaches the drag point almost at once and then follows
		// it exactly.
		float cyclePercent = (System.currentTimeMillis() - mStartTime) / MOVE_IN_DURATION;
		if (cyclePercent < 0 || cyclePercent > 1) {
			mRect.left = centerX - mRect.width() / 2;
			mRect.right = mRect.left + mWidth;
			mRect.top = centerY - mRect.height() / 2;
			mRect.bottom = mRect.top + mHeight;
		} else {
			// With left 80, width 40 and an offset of -30, progress 0.5 gives left 95 and progress
			// 1 gives 110, which centres the icon on the drag point at 130.
			mRect.left = (int) (mLeft - mLengthX * cyclePercent);
			mRect.right = mRect.left + mWidth;
			mRect.top = (int) (mTop - mLengthY * cyclePercent);
			mRect.bottom = mRect.top + mHeight;
		}
	}

	public void setShowScale(long globalShowStartTime) {
		if (!mIsFinishShow) {
			float cyclePercent = (System.currentTimeMillis() - globalShowStartTime) / SHOW_DURATION;

			if (cyclePercent < 0 || cyclePercent > 1) {
				if (cyclePercent > 1) {
					mScale = 1;
					// The count and the finished flag change under one lock, so the callback fires
					// once, when the third item finishes.
					synchronized (UnlockItem.class) {
						sEndShowCount++;
						mIsFinishShow = true;
						if (sEndShowCount >= 3) {
							if (mCallback != null) {
								mCallback.onEndShow();
							}
						}
					}
				}
			} else {
				mScale = mShowInterpolator.getInterpolation(cyclePercent);
			}
		}
	}

	public void setMissScale(long globalMissStartTime) {
		if (!mIsFinishMiss) {
			float cyclePercent = (System.currentTimeMillis() - globalMissStartTime) / MISS_DURATION;
			if (cyclePercent < 0 || cyclePercent > 1) {
				if (cyclePercent > 1) {
					synchronized (UnlockItem.class) {
						sEndMissCount++;
						mIsFinishMiss = true;
						if (sEndMissCount >= 3) {
							if (mCallback != null) {
								mCallback.onEndMiss();
							}
						}
					}
				}
				// The scale is also 0 before the start time, so the item stays hidden until its
				// miss animation begins.
				mScale = 0;
			} else {
				mScale = 1 - cyclePercent;
			}
		}
	}

	@Override
	public void updateTogether(int what) {
		// Each check runs on its own; move-in and move-out are never set together, because
		// checkIfInArea clears one as it sets the other.
		if (mIsSelfInArea) {
			moveSelfIn(mCenterX, mCenterY);
		}
		if (mIsSelfOutArea) {
			moveSelfOut();
		}
		if (mIsSelfRotate) {
			moveSelfRotate();
		}
	}

	@Override
	public void onDestroy() {
		// The bitmap and references are dropped, so the item must not be drawn or updated after
		// this call.
		Util.destroyBitmap(mBitmap);
		mBitmap = null;
		mContext = null;
		mUnlockType = null;
		mP = null;
		mRect = null;
		mShowInterpolator = null;
		mOvershootInterpolator = null;
		mCycleInterpolator = null;
		mCallback = null;
	}

	/**
	 * 自定义显示动画插值器
	 */
	class ShowInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			// The curve rises to 1.4 at 0.5, dips to 1.2 at 0.65, climbs back to 1.4 at 0.8 and
			// settles at 1.0, with no jumps between the pieces.
			float output;
			if (input < 0.5f) {
				output = input * 2.8f;
			} else if (input < 0.65f) {
				output = 1.2f + (0.65f - input) * 1.333333333f;
			} else if (input < 0.8f) {
				output = 1.4f - (0.8f - input) * 1.333333333f;
			} else {
				output = 1.0f + (1 - input) * 2.0f;
			}
			return output;
		}
	}

}
