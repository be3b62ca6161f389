/*
 * Animates one translucent circle bitmap. Each draw() call advances time-based effects in order:
 * fade-in, random drift, vertical squash shake, sensor push and fade-out. Each effect runs while
 * its "last time" field is nonzero and stops by zeroing it, and the matching active* method starts
 * it. Motion is elapsed milliseconds times a velocity in px/ms, applied to a RectF that the cell
 * changes in place. When fade-out reaches zero alpha, the cell asks its owner to delete it.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;

import java.util.Random;

public class BgCircleCell {
	/**
	 * Called from doDisappear once alpha reaches 0, so the owner can drop this cell from its list.
	 */
	interface IDeleteCell {
		void delete(BgCircleCell bc);
	}
	/** 所属层级 */
	private int mFlag;
	/** 是否为大 */
	private boolean mIsBig;

	/** 初始宽 */
	private float mWidthInit;
	/** 初始高 */
	private float mHeightInit;

	/** 震动次数 */
	private int mShakeCount;
	/** 当前震动次数指标 */
	private int mShakeI;

	/** 颜色 */
	private int mColor;
	private Shader mShader;
	/** aph0-255 */
	private int mAlpha;

	/**
	 * Holds both position and size. The constructor stores the caller's RectF reference, and
	 * shake, drift and sensor motion all change it in place.
	 */
	private RectF mRectF;
	/** 是否可见 */
	private boolean mIsVisiable;

	/** 震动上次时间 */
	private long mShakeTimeLast = 0;
	/** 震动速度 */
	private float mShakeVInit = 0.05f;
	/** 震动V */
	private float mShakeV = mShakeVInit;
	/** 震动加速度 */
	private float mShakeA = 0.00025f;

	/** 重力Sensor时间 */
	private long mSensorTimeLast = 0;
	/**
	 * Velocity in px/ms. activeSensorX gives the acceleration the opposite sign to the starting
	 * velocity, so motion slows to a stop.
	 */
	private float mSensorV = 0f;
	private float mSensorA = Global.dip2px(4.5f) / 100000.0f;

	private long mSensorTimeLastY = 0;
	private float mSensorVY = 0f;
	private float mSensorAY = Global.dip2px(4.5f) / 100000.0f;

	/** 上次时间 */
	private long mRandomTimeLast = 0;
	/** 随机速度 */
	private float mRandomVx;
	/**
	 * Set by activeRandom to one of nine steps in -0.02..0.02 px/ms.
	 */
	private float mRandomVy;

	/** 淡入 */
	private long mAppearTimeLast = 0;
	/**
	 * Alpha units per ms, so a full fade-in from 0 to 255 takes about 6.4 s.
	 */
	private float mAppearV = 0.04f;
	/**
	 * Float accumulator that keeps fractional per-frame gains that the int mAlpha would truncate.
	 */
	private float mAlphaStand = 0f;

	/** 淡出 */
	private long mDisappearTimeLast = 0;
	/**
	 * At 0.03 per ms, fading out from 255 to 0 takes about 8.5 s.
	 */
	private float mDisappearV = 0.03f;
	private float mDisalphaStand = 0f;

	private Context mContext;
	private Bitmap mBitmap = null;

	private Random mRandom;

	private IDeleteCell mIDeleteCell;

	/**
	 * Needs non-null context and random, because initMoveBitmap uses both. The initial size is
	 * recorded here so shake can later restore the height.
	 */
	public BgCircleCell(Context context, RectF rectF, int color, int aph, boolean IsVisiable,
			Random random, IDeleteCell dCell, int flag) {
		mContext = context;
		mRectF = rectF;
		mColor = color;
		mAlpha = aph;
		mIsVisiable = IsVisiable;
		mRandom = random;
		mIDeleteCell = dCell;
		mFlag = flag;

		if (mRectF != null) {
			mWidthInit = mRectF.width();
			mHeightInit = mRectF.height();
		}
		initMoveBitmap();
	}

	/**
	 * Moves only running clocks (nonzero) to now, so the first frame after a pause does not count
	 * the paused time. Zero means inactive and stays zero.
	 */
	public void resetTime() {
		if (mAppearTimeLast != 0) {
			mAppearTimeLast = System.currentTimeMillis();
		}

		if (mRandomTimeLast != 0) {
			mRandomTimeLast = System.currentTimeMillis();
		}

		if (mShakeTimeLast != 0) {
			mShakeTimeLast = System.currentTimeMillis();
		}

		if (mSensorTimeLast != 0) {
			mSensorTimeLast = System.currentTimeMillis();
		}
		if (mSensorTimeLastY != 0) {
			mSensorTimeLastY = System.currentTimeMillis();
		}
		if (mDisappearTimeLast != 0) {
			mDisappearTimeLast = System.currentTimeMillis();
		}
	}

	/**
	 * Effects advance only while visible, but the bitmap is drawn either way at the current alpha.
	 * Layer 0 is scaled vertically by height/width, so the shake squash shows; other layers are
	 * drawn unscaled. Exceptions are swallowed, for example a null bitmap after destory().
	 */
	public void draw(Canvas c, Paint p) {
		try {
			if (mIsVisiable) {
				doAppear();
				doRandom();
				doShake();
				doSensor();
				doDisappear();
			}

			p.setAlpha(mAlpha);
			if (mFlag == 0) {
				// 按矩形高宽比纵向缩放
				c.save();
				float scaleY = mRectF.height() / mRectF.width();
				c.scale(1, scaleY, mRectF.centerX(), mRectF.centerY());
				c.drawBitmap(mBitmap, mRectF.left, mRectF.top, p);
				c.restore();
			} else {
				c.drawBitmap(mBitmap, mRectF.left, mRectF.top, p);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs two phases per cycle. In the big phase, velocity drops by mShakeA per ms while top and
	 * bottom move apart; from 0.05 this hits zero after about 200 ms. The small phase pulls them
	 * back the same way, then resets bottom to top + mHeightInit so frame rounding cannot drift
	 * the height. The clock is cleared unless more cycles remain.
	 */
	private void doShake() {
		if (mRectF != null && mShakeTimeLast != 0) {
			long tp = System.currentTimeMillis() - mShakeTimeLast;
			mShakeTimeLast = System.currentTimeMillis();
			if (mIsBig) {
				mShakeV -= mShakeA * tp;

				mRectF.top -= mShakeV * tp;
				mRectF.bottom += mShakeV * tp;
				if (mShakeV <= 0) {
					mIsBig = false;
					mShakeV = mShakeVInit;
				}
			} else {
				mShakeV -= mShakeA * tp;

				mRectF.top += mShakeV * tp;
				mRectF.bottom -= mShakeV * tp;
				if (mShakeV <= 0) {
					mRectF.bottom = mRectF.top + mHeightInit;
					mIsBig = true;
					mShakeV = mShakeVInit;
					mShakeTimeLast = 0;
					mShakeI++;
					if (mShakeI < mShakeCount) {
						mShakeTimeLast = System.currentTimeMillis();
					}
				}
			}
		}
	}

	public void activeShake() {
		// 震动5-9次
		mShakeCount = mRandom.nextInt(5) + 5;
		mShakeI = 0;
		mShakeTimeLast = System.currentTimeMillis();
		mShakeV = mShakeVInit;
		mIsBig = true;
	}

	/** 避免出屏幕，返回被修正的边：0左 1上 2右 3下，-1未修正 */
	private int fixLocationAvoidOut() {
		// Allows the rect to go fully off an edge but no further. For example, with width 100 and
		// left -130, it shifts right by 30 to left -100. A vertical correction overwrites the
		// horizontal return code.
		int res = -1;
		if (mRectF != null) {
			if (mRectF.left <= -mRectF.width()) {
				mRectF.offset(-mRectF.width() - mRectF.left, 0);
				res = 0;
			} else if (mRectF.left >= Global.sScreenWidth) {
				mRectF.offset(Global.sScreenWidth - mRectF.left, 0);
				res = 2;
			}

			if (mRectF.top <= -mRectF.height()) {
				mRectF.offset(0, -mRectF.height() - mRectF.top);
				res = 1;
			} else if (mRectF.top >= Global.sScreenHeight) {
				mRectF.offset(0, Global.sScreenHeight - mRectF.top);
				res = 3;
			}
		}
		return res;
	}

	/**
	 * Each axis adds A*tp to its velocity. It stops once A*V >= 0, meaning the velocity has
	 * crossed zero to the acceleration's sign. The rect is then kept in bounds.
	 */
	private void doSensor() {
		boolean isok = false;
		if (mRectF != null && mSensorTimeLast != 0) {
			long tp = System.currentTimeMillis() - mSensorTimeLast;
			mSensorTimeLast = System.currentTimeMillis();

			mSensorV += mSensorA * tp;
			if (mSensorA * mSensorV >= 0) {
				mSensorTimeLast = 0;
				mSensorV = 0;
			}
			mRectF.offset(mSensorV * tp, 0);
			isok = true;
		}

		if (mRectF != null && mSensorTimeLastY != 0) {
			long tp = System.currentTimeMillis() - mSensorTimeLastY;
			mSensorTimeLastY = System.currentTimeMillis();

			mSensorVY += mSensorAY * tp;
			if (mSensorAY * mSensorVY >= 0) {
				mSensorTimeLastY = 0;
				mSensorVY = 0;
			}
			mRectF.offset(0, mSensorVY * tp);
			isok = true;
		}

		if (isok) {
			fixLocationAvoidOut();
		}
	}

	/**
	 * deltaX becomes the starting velocity in px/ms, with acceleration opposite to it. A deltaX of
	 * 0 gets a positive A, so 0*A >= 0 stops it on the first step.
	 */
	public void activeSensorX(float deltaX) {
		if (deltaX > 0) {
			mSensorA = -Math.abs(mSensorA);
		} else {
			mSensorA = Math.abs(mSensorA);
		}
		mSensorV = deltaX;
		mSensorTimeLast = System.currentTimeMillis();
	}

	/**
	 * Vertical counterpart of activeSensorX. It sets the Y velocity and starts the Y clock.
	 */
	public void activeSensorY(float deltaY) {
		if (deltaY > 0) {
			mSensorAY = -Math.abs(mSensorA);
		} else {
			mSensorAY = Math.abs(mSensorA);
		}
		mSensorVY = deltaY;
		mSensorTimeLastY = System.currentTimeMillis();
	}

	public void activeRandom() {
		if (mRandom != null) {
			mRandomTimeLast = System.currentTimeMillis();
			// A signed int remainder by 5 is -4..4, so /200 gives -0.02..0.02 px/ms.
			mRandomVx = (mRandom.nextInt() % 5) / 200.0f;
			mRandomVy = (mRandom.nextInt() % 5) / 200.0f;
		}
	}

	/**
	 * Drift pauses while either sensor axis is active; both timestamps are non-negative, so a sum
	 * ≤ 0 means both are zero. If clamping hit an edge while the velocity still points outward, a
	 * new random velocity is drawn. It may point outward again and retry on the next frame.
	 */
	private void doRandom() {
		if (mRectF != null && mRandomTimeLast != 0) {
			long t = System.currentTimeMillis() - mRandomTimeLast;
			mRandomTimeLast = System.currentTimeMillis();

			if (mSensorTimeLast + mSensorTimeLastY <= 0) {
				mRectF.offset(mRandomVx * t, mRandomVy * t);
				int flat = fixLocationAvoidOut();
				switch (flat) {
				case 0:
					if (mRandomVx < 0) {
						activeRandom();
					}
					break;
				case 2:
					if (mRandomVx > 0) {
						activeRandom();
					}
					break;
				case 1:
					if (mRandomVy < 0) {
						activeRandom();
					}
					break;
				case 3:
					if (mRandomVy > 0) {
						activeRandom();
					}
					break;
				}
			}
		}
	}

	/**
	 * Rounds the accumulator with +0.5. Reaching 255 pins alpha there and stops the fade.
	 */
	private void doAppear() {
		if (mAppearTimeLast != 0) {
			long t = System.currentTimeMillis() - mAppearTimeLast;
			mAppearTimeLast = System.currentTimeMillis();

			mAlphaStand += mAppearV * t;
			mAlpha = (int) (mAlphaStand + 0.5f);
			if (mAlpha < 0) {
				mAlpha = 0;
			}
			if (mAlpha >= 255) {
				mAlpha = 255;
				mAlphaStand = mAlpha;
				mAppearTimeLast = 0;
			}
		}
	}

	/**
	 * Cancels any fade-out and starts fading in from the current alpha.
	 */
	public void activeAppear() {
		mDisappearTimeLast = 0;

		mAppearTimeLast = System.currentTimeMillis();
		mAlphaStand = mAlpha;
	}

	/**
	 * At 0 alpha, notifies the owner. BgView draws its list back to front, so this removal during
	 * draw does not skip cells.
	 */
	private void doDisappear() {
		if (mDisappearTimeLast != 0) {
			long t = System.currentTimeMillis() - mDisappearTimeLast;
			mDisappearTimeLast = System.currentTimeMillis();

			mDisalphaStand -= mDisappearV * t;
			mAlpha = (int) (mDisalphaStand + 0.5f);
			if (mAlpha > 255) {
				mAlpha = 255;
			}
			if (mAlpha <= 0) {
				mAlpha = 0;
				mDisalphaStand = mAlpha;
				mDisappearTimeLast = 0;
				if (mIDeleteCell != null) {
					mIDeleteCell.delete(this);
				}
			}
		}
	}

	/**
	 * Cancels any fade-in and fades out from the current alpha.
	 */
	public void activeDisappear() {
		mAppearTimeLast = 0;

		mDisappearTimeLast = System.currentTimeMillis();
		mDisalphaStand = mAlpha;
	}

	public RectF getmRectF() {
		return mRectF;
	}

	/**
	 * Re-records the initial size, because shake restores height from mHeightInit.
	 */
	public void setmRectF(RectF mRectF) {
		this.mRectF = mRectF;
		if (this.mRectF != null) {
			mWidthInit = this.mRectF.width();
			mHeightInit = this.mRectF.height();
		}
	}

	public int getmColor() {
		return mColor;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	public int getmAlpha() {
		return mAlpha;
	}

	public void setmAlpha(int mAlpha) {
		this.mAlpha = mAlpha;
	}

	public boolean ismIsVisiable() {
		return mIsVisiable;
	}

	public void setmIsVisiable(boolean mIsVisiable) {
		this.mIsVisiable = mIsVisiable;
	}

	public long getmShakeTimeLast() {
		return mShakeTimeLast;
	}

	public long getmRandomTimeLast() {
		return mRandomTimeLast;
	}

	public long getmAppearTimeLast() {
		return mAppearTimeLast;
	}

	public long getmDisappearTimeLast() {
		return mDisappearTimeLast;
	}

	public int getmFlag() {
		return mFlag;
	}

	/**
	 * Picks one of the drawables circle_1..circle_5 at random by resource name, only if no bitmap
	 * is loaded yet.
	 */
	private void initMoveBitmap() {
		if (mBitmap == null) {
			Resources res = mContext.getResources();
			int n = mRandom.nextInt(5) + 1;

			int id = res.getIdentifier("circle_" + n, "drawable", mContext.getPackageName());
			mBitmap = Util.decodeStream(mContext, id, null);
		}
	}

	/**
	 * Recycles and drops the bitmap. Later draw() calls fail inside their try and paint nothing.
	 */
	public void destory() {
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}
	}
}
