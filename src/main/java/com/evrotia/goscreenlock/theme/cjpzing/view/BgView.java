/*
 * Full-screen background that keeps a list of BgCircleCell objects on three layers, each with its
 * own cap and radius range. New cells fade in and drift, and a Handler message starts their
 * fade-out 6 to 12 s later. When a cell reaches zero alpha, it calls delete to remove itself.
 * onDraw spawns more cells about every 2 s, randomly starts shakes on layer-0 cells, and draws
 * every cell. Orientation sensor changes push all cells. onResume and onPause start and freeze
 * this activity, and onDestroy tears it down.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** 主题背景view */
public class BgView extends View implements IUpdateable, SensorEventListener,
		BgCircleCell.IDeleteCell {
	/** 主要为0 */
	public static final int COUNT0 = 3;
	/**
	 * Radius range in dp for layer 0. The modulus in addCellByLevel excludes the maximum, giving
	 * 50..69.
	 */
	public static final int MINR0 = 50;
	public static final int MAXR0 = 70;
	
	/** 次要1 */
	public static final int COUNT1 = 8;
	public static final int MINR1 = 40;
	public static final int MAXR1 = 60;
	
	/** 背景2 */
	public static final int COUNT2 = 8;
	public static final int MINR2 = 15;
	public static final int MAXR2 = 40;

	/**
	 * Milliseconds between spawn rounds in onDraw.
	 */
	public static final long T_APPEAR = 2 * 1000L;

	/**
	 * ARGB colors picked uniformly. The first value appears twice, so it is twice as likely.
	 */
	private static final int[] COLORS = new int[] { 0xB24FB5E9, 0x88F3FF37, 0xAFE3C4FF, 0x9FC1FFC0, 0xB24FB5E9 };

	/**
	 * Clamped to 0..255 in onDraw and animated by goAlpha.
	 */
	int mCoverAlpha = 255;
	int mFromAlpha;
	int mToAlpha;
	int mT;
	/**
	 * 0 means no cover-alpha animation is running.
	 */
	long mAlphaBegin = 0;

	private long mTimeBegin = 0;
	/**
	 * Cells remove themselves through delete() while being drawn.
	 */
	List<BgCircleCell> mBgCircleCells = new ArrayList<BgCircleCell>();
	Bitmap mTemp;
	Paint mPaint;
	Random mRandom;

	Matrix mMatrix;

	private float mLastX;
	private float mLastY;

	private static final int MSG_DISDISAPPEAR = 119;
	private static final float TYPE_GRAVITY_LENGTH = Global.dip2px(0.5f);
	/**
	 * Degrees of change needed before cells are pushed. TYPE_GRAVITY_LENGTH clamps the push.
	 */
	private static final float TYPE_GRAVITY_LENGTH_OK = 15;
	/**
	 * Starts a cell's fade-out when its delayed message arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case MSG_DISDISAPPEAR:
					BgCircleCell cell = (BgCircleCell) msg.obj;
					cell.activeDisappear();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	public BgView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mRandom = new Random();
		onStart();
	}

	private int getCellCountByFlag(int flag) {
		int count = 0;
		if (mBgCircleCells != null) {
			for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
				if (mBgCircleCells.get(i).getmFlag() == flag) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * If isShow, alpha is 127..253: |nextInt % 127| is 0..126, plus 127. Otherwise the cell starts
	 * at 0 and only fades in. A full layer or unknown flag adds nothing.
	 */
	private void addCellByLevel(int flag, boolean isShow) {
		int a = 0;
		if (isShow) {
			a = Math.abs(mRandom.nextInt() % (255 / 2)) + 255 / 2;
		}
		int count = getCellCountByFlag(flag);
		int color = COLORS[mRandom.nextInt(COLORS.length)];
		int ra = 0;
		switch (flag) {
		case 0:
			if (count < COUNT0) {
				ra = Global.dip2px(Math.abs(mRandom.nextInt() % (MAXR0 - MINR0)) + MINR0);
			} else {
				return;
			}
			break;
		case 1:
			if (count < COUNT1) {
				ra = Global.dip2px(Math.abs(mRandom.nextInt() % (MAXR1 - MINR1)) + MINR1);
			} else {
				return;
			}
			break;
		case 2:
			if (count < COUNT2) {
				ra = Global.dip2px(Math.abs(mRandom.nextInt() % (MAXR2 - MINR2)) + MINR2);
			} else {
				return;
			}
			break;
		default:
			return;
		}
		// The square is 2*ra on each side, but x is bounded only by width - ra. For example, width
		// 1080 and ra 100 give x 0..979 and right up to 1179.
		int x = Math.abs(mRandom.nextInt()) % (Global.sScreenWidth - ra);
		int r = x + (ra << 1);
		int y = Math.abs(mRandom.nextInt()) % (Global.sScreenHeight - ra);
		int b = y + (ra << 1);
		RectF re = new RectF(x, y, r, b);

		BgCircleCell cc = new BgCircleCell(getContext(), re, color, a, true, mRandom, this, flag);
		cc.activeAppear();
		cc.activeRandom();

		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DISDISAPPEAR;
		msg.obj = cc;
		// Fade-out begins 6000..11999 ms after creation.
		int delay = Math.abs(mRandom.nextInt()) % 6000 + 6000;
		mHandler.sendMessageDelayed(msg, delay);

		if (mBgCircleCells != null) {
			mBgCircleCells.add(cc);
		}
	}

	public void onStart() {
		mMatrix = new Matrix();
		
		mTimeBegin = System.currentTimeMillis();
		// 初始化数目
		int n = 6;
		// Adds up to six visible cells on random layers. Draws that land on a full layer add
		// nothing.
		for (int i = 0; i < n; i++) {
			int flag = (Math.abs(mRandom.nextInt()) % 3);
			addCellByLevel(flag, true);
		}
	}

	public void onResume() {
		// Resets cover alpha to opaque and moves cell clocks to now, so the paused gap causes no
		// jump.
		SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
		mCoverAlpha = 255;
		if (mBgCircleCells != null) {
			for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
				mBgCircleCells.get(i).resetTime();
				mBgCircleCells.get(i).setmIsVisiable(true);
			}
		}
	}

	/**
	 * Marking cells invisible freezes their animations, but onDraw still paints them.
	 */
	public void onPause() {
		((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		if (mBgCircleCells != null) {
			for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
				mBgCircleCells.get(i).setmIsVisiable(false);
			}
		}
	}

	@Override
	public void updateTogether(int updateFalg) {
		// Redraws for any update flag. postInvalidate may be called off the UI thread.
		postInvalidate();
	}

	@Override
	public void onDestroy() {
		if (mTemp != null) {
			if (!mTemp.isRecycled()) {
				mTemp.recycle();
			}
			mTemp = null;
		}

		// Pending fade-out messages are removed before cells are destroyed. Once the list is null,
		// onDraw throws inside its try and draws nothing.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mBgCircleCells != null) {
			for (BgCircleCell bgBitmap : mBgCircleCells) {
				bgBitmap.destory();
			}
			mBgCircleCells.clear();
			mBgCircleCells = null;
		}
		mPaint = null;
	}

	/**
	 * 匀减速
	 */
	private float deccele(float from, float to, long t, long st) {
		// Uniform deceleration: from + a*t*st - a*st²/2 with a = 2(to-from)/t², reaching 'to' at
		// st = t. For example, 0 to 255 over 1000 ms gives 191.25 at 500 ms. After t it returns
		// 'to'; before start it returns 'from'.
		if (st >= 0) {
			float a = 2 * (to - from) / (t * t);
			float ma = a * t;
			float cs = 0f;
			if (st <= t) {
				cs = st * ma + from - st * a * (st >> 1);
			} else {
				cs = to;
			}
			return cs;
		} else {
			return from;
		}
	}

	public void setmCoverAlpha(int m) {
		mCoverAlpha = m;
	}

	/**
	 * Animates cover alpha from its current value to toAlpha over t ms, advanced in onDraw.
	 */
	public void goAlpha(int toAlpha, int t) {
		mFromAlpha = mCoverAlpha;
		mToAlpha = toAlpha;
		mT = t;
		mAlphaBegin = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The animation ends on the first frame whose elapsed time reaches mT.
			if (mAlphaBegin != 0) {
				long t = System.currentTimeMillis() - mAlphaBegin;
				mCoverAlpha = (int) deccele(mFromAlpha, mToAlpha, mT, t);
				if (t >= mT) {
					mAlphaBegin = 0;
				}
			}

			if (mCoverAlpha > 255) {
				mCoverAlpha = 255;
			} else if (mCoverAlpha < 0) {
				mCoverAlpha = 0;
			}

			// Spawn round: 1..6 attempts at hidden cells that fade in.
			if (System.currentTimeMillis() - mTimeBegin > T_APPEAR) {
				mTimeBegin = System.currentTimeMillis();
				int count = Math.abs(mRandom.nextInt()) % 6 + 1;
				for (int i = 0; i < count; i++) {
					int flag = (Math.abs(mRandom.nextInt()) % 3);
					addCellByLevel(flag, false);
				}

				// Each layer-0 cell not already shaking starts a shake with a 50% chance.
				for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
					if (mBgCircleCells.get(i).getmFlag() == 0) {
						if (mRandom.nextBoolean()) {
							if (mBgCircleCells.get(i).getmShakeTimeLast() == 0) {
								mBgCircleCells.get(i).activeShake();
							}
						}
					}
				}
			}

			// Reverse index order lets a cell delete itself during its own draw without skipping
			// others.
			for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
				mBgCircleCells.get(i).draw(canvas, mPaint);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 传感器类型
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Negated roll (values[2]) drives x and negated pitch (values[1]) drives y. mLastX and
		// mLastY update only when a push happens, so small changes add up until they reach 15
		// degrees. Each push is clamped to ±TYPE_GRAVITY_LENGTH, then given a per-cell random
		// factor of 1..1.5 and divided by 12.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = -event.values[2];
			float y = -event.values[1];
			float deltaX;
			float deltaY;
			deltaX = x - mLastX;
			deltaY = y - mLastY;
			
			if (Math.abs(deltaX) >= TYPE_GRAVITY_LENGTH_OK) {
				if (deltaX > TYPE_GRAVITY_LENGTH) {
					deltaX = TYPE_GRAVITY_LENGTH;
				} else if (deltaX < -TYPE_GRAVITY_LENGTH) {
					deltaX = -TYPE_GRAVITY_LENGTH;
				}
				if (mBgCircleCells != null) {
					for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
						mBgCircleCells.get(i).activeSensorX((1f + mRandom.nextFloat() / 2f) * deltaX / 12);
					}
				}

				mLastX = -event.values[2];
			}
			
			if (Math.abs(deltaY) >= TYPE_GRAVITY_LENGTH_OK) {
				
				if (deltaY > TYPE_GRAVITY_LENGTH) {
					deltaY = TYPE_GRAVITY_LENGTH;
				} else if (deltaY < -TYPE_GRAVITY_LENGTH) {
					deltaY = -TYPE_GRAVITY_LENGTH;
				}
				if (mBgCircleCells != null) {
					for (int i = mBgCircleCells.size() - 1; i >= 0; i--) {
						mBgCircleCells.get(i).activeSensorY((1f + mRandom.nextFloat() / 2f) * deltaY / 12);
					}
				}
				mLastY = -event.values[1];
			}
		}
	}

	/**
	 * 精度改变化
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void delete(BgCircleCell bc) {
		// Called by a cell when its fade-out ends. A cell not in the list is ignored.
		if (mBgCircleCells != null) {
			if (mBgCircleCells.contains(bc)) {
				mBgCircleCells.remove(bc);
			}
		}
	}
}
