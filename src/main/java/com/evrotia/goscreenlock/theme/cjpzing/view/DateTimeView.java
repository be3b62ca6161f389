/*
 * Builds a lock-screen clock panel. It shows the hour and minute as separate digit labels, an
 * optional AM/PM tag, a weekday line, a year-and-month line and an optional next-alarm line, all
 * over a background image with a circular battery arc drawn on top. The constructor builds the
 * view tree and registers a minute-tick receiver. Each tick, while display is on, posts to a
 * Handler that reruns initDateTimeValue to rewrite every label. Text follows Global.isChinese for
 * language and RootView.sIsTime24 for 12- or 24-hour mode. Callers push the battery level and
 * alarm state in, and onDestroy must be the last call because it clears the context and views.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.CustomTypefaceTextView;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Covers the deprecated APIs used below, such as Date.getYear, setBackgroundDrawable, the
 * inPurgeable bitmap flags and NEXT_ALARM_FORMATTED.
 */
@SuppressWarnings("deprecation")
public class DateTimeView extends RelativeLayout implements IUpdateable {
    /**
     * These ints are the view IDs passed to setId. RelativeLayout rules such as RIGHT_OF, BELOW
     * and ALIGN_TOP find siblings by them, so the values must stay distinct among the children of
     * one layout.
     */
    private int mPosParent = 1000; // view
    private int mPosHourSec = 102;//小时
    private int mPosHourFst = 101;//小时
    private int mPosSeparate = 103;//时分分隔符
    private int mPosMinuteFst = 201;//分钟
    private int mPosMinuteSec = 202;//分钟
    private int mPosAmpm = 203;//上下午
    private int mPosTimeLayout = 299;//root
    private int mPosDateLayout = 399;//root
    private int mPosClockLayout = 499;
    private int mPosDate = 301;//日期
    private int mPosWeek = 302;//星期
    private int mPosAlarmImg = 401;
    private int mPosAlarm = 402;//闹钟
    private int mPosDateTimeLayout = 601;

    /**
     * Holds the raw NEXT_ALARM_FORMATTED text, or the "EE HH:mm" form after updateAlarmInfo
     * converts a numeric value.
     */
    private String mNextClock = null;
    /**
     * Set by setDisplayDate; while false, minute ticks are ignored and a rebuilt alarm layout
     * starts invisible.
     */
    private boolean mIsDisplayDate = true;//是否显示时间
    private Context mContext = null;

    private CustomTypefaceTextView mClockView = null; // 添加“下次闹钟”标签
    private RelativeLayout mDateTimeLayout = null;
    private RelativeLayout mClockLayout = null;
    private RelativeLayout mTimeLayout = null;
    private RelativeLayout mDateLayout = null;

    private CustomTypefaceTextView mDateView = null; // 添加“日期”标签
    private CustomTypefaceTextView mWeekView = null; // 添加“星期”标签
    /**
     * 时
     */
    private TextView mHourFstView = null;//十位数

    private CustomTypefaceTextView mHourSecView = null; //个位数
    /**
     * 分
     */
    private CustomTypefaceTextView mMinuteFstView = null;//十位数
    private CustomTypefaceTextView mMinuteSecView = null;//个位数
    private CustomTypefaceTextView mSeparateView = null;//分隔符
    private CustomTypefaceTextView mAmpmView = null;//上下午

    /**
     * Registered in init and unregistered in onDestroy; the Handler turns each tick into a call to
     * initDateTimeValue.
     */
    private BroadcastReceiver mTimeReceiver = null;
    private Handler mTimeHandler = null;

    /**
     * Sweep angle in degrees for the battery arc, not a percentage; updateBatteryLevel sets it.
     */
    private float mBatteryLevel = 0;
    /**
     * Square bounds shared by the battery arc and the background view's size.
     */
    private RectF mBatteryR = null;
    private Paint mP = null;
    private View mBgView;

    public DateTimeView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        mContext = context;

        // Gives this panel the ID 1000, so a parent RelativeLayout can anchor other views to it.
        setId(mPosParent);

        // The height reuses the scaled width, so the rect is a square and the arc is a circle.
        // With W = Values.getWidth(500), left = (Global.sScreenWidth − W) / 2, which centers it
        // across the screen width.
        mBatteryR = new RectF();
        mBatteryR.top = Values.getHeight(5);
        mBatteryR.bottom = mBatteryR.top + Values.getWidth(500);
        mBatteryR.left = (Global.sScreenWidth - Values.getWidth(500)) / 2;
        mBatteryR.right = mBatteryR.left + Values.getWidth(500);

        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // in code, as done here.
        mTimeReceiver = new TimeBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mTimeReceiver, filter);

        // Handler() binds to the looper of the thread running the constructor, so the labels are
        // rewritten on that thread. Exceptions are only printed, so a failed refresh leaves the
        // old text in place.
        mTimeHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    initDateTimeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Children draw in the order they are added, so the background goes in first to sit
        // beneath the text. It must come after mBatteryR is set, since it takes its size from that
        // rect.
        addBgView();

        // If init runs again, the old container is taken out before a new one replaces it.
        removeView(mDateTimeLayout);
        mDateTimeLayout = new RelativeLayout(mContext);
        // The container is W wide, centered in this view and pushed down by a scaled top margin.
        // initTime and initDate add into it, so it must exist before they run.
        LayoutParams params = new LayoutParams(Values.getWidth(500), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        params.topMargin = Values.getHeight(200);
        mDateTimeLayout.setLayoutParams(params);
        mDateTimeLayout.setId(mPosDateTimeLayout);
        addView(mDateTimeLayout);
        //mTimeLayout
        initTime();
        //mDateLayout
        initDate();
        // Fills the labels at once instead of waiting up to a minute for the first tick.
        initDateTimeValue();

        // The stroke-only white paint for the arc is 1.5 dp converted to pixels for the current
        // screen density.
        mP = new Paint();
        mP.setAntiAlias(true);
        mP.setColor(Color.WHITE);
        mP.setStyle(Paint.Style.STROKE);
        mP.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources()
                        .getDisplayMetrics()));
    }

    /**
     * Decodes a raw resource as ARGB_8888. The stream is closed in finally even if decoding
     * throws; a close failure is only printed. The result is null when BitmapFactory cannot decode
     * the data.
     */
    public static Bitmap getBitmapWidthId(Context context, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(id);
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Sized to mBatteryR's width and height, and centered in this view rather than placed at the
     * rect's coordinates.
     */
    private void addBgView() {
        mBgView = new View(getContext());
        mBgView.setBackgroundResource(R.drawable.time_bg);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) mBatteryR.width(),
                (int) mBatteryR.height());
        param.addRule(CENTER_IN_PARENT);

        addView(mBgView, param);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The superclass draws the children first, so the arc lands on top of them. It starts at
        // −180° (the left side) and sweeps clockwise by mBatteryLevel degrees.
        super.dispatchDraw(canvas);

        // 电量圆弧
        canvas.drawArc(mBatteryR, -180, mBatteryLevel, false, mP);
    }
    /**
     * 时间变化广播接收器
     */
    private class TimeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ticks are dropped while display is off, and setDisplayDate(true) does not refresh
            // the labels. Shown text can therefore be stale until the next tick.
            if (action.equals(Intent.ACTION_TIME_TICK) && mIsDisplayDate) {
                if (null != mTimeHandler) {
                    mTimeHandler.sendEmptyMessage(0);
                }
            }
        }
    }
    /**
     * 时间分区View
     */
    public void initTime() {
        // Every block is guarded by a null check, so repeated calls only create views that are
        // missing.
        if (mTimeLayout == null) {
            mTimeLayout = new RelativeLayout(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            mTimeLayout.setLayoutParams(params);
            mTimeLayout.setId(mPosTimeLayout);
            mDateTimeLayout.addView(mTimeLayout);
        }

        // The hour digits are fake-bold, while the two minute digits below are regular weight.
        if (mHourFstView == null) {//小时
            mHourFstView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mHourFstView.setLayoutParams(params);
            mHourFstView.setId(mPosHourFst);
            mHourFstView.getPaint().setFakeBoldText(true);
            mHourFstView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sTimeTextSize);
            mTimeLayout.addView(mHourFstView);
        }

        if (mHourSecView == null) {//小时
            mHourSecView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mPosHourFst);
            params.addRule(RelativeLayout.ALIGN_TOP, mPosHourFst);
            mHourSecView.setLayoutParams(params);
            mHourSecView.setId(mPosHourSec);
            mHourSecView.getPaint().setFakeBoldText(true);
            mHourSecView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sTimeTextSize);
            mTimeLayout.addView(mHourSecView);
        }

        // The digits form a chain: each view is RIGHT_OF the one before (hour tens, hour ones,
        // minute tens, minute ones), and all are top-aligned with the hour tens digit.
        if (mMinuteFstView == null) {//分钟
            mMinuteFstView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mPosHourSec);
            params.addRule(RelativeLayout.ALIGN_TOP, mPosHourFst);
            mMinuteFstView.setLayoutParams(params);
            mMinuteFstView.setId(mPosMinuteFst);
            mMinuteFstView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sTimeTextSize);
            mTimeLayout.addView(mMinuteFstView);
        }

        if (mMinuteSecView == null) {//分钟
            mMinuteSecView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mPosMinuteFst);
            params.addRule(RelativeLayout.ALIGN_TOP, mPosHourFst);
            mMinuteSecView.setLayoutParams(params);
            mMinuteSecView.setId(mPosMinuteSec);
            mMinuteSecView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sTimeTextSize);
            mTimeLayout.addView(mMinuteSecView);
        }

        // Added to mDateTimeLayout, not mTimeLayout, because its RIGHT_OF and ALIGN_BOTTOM anchor
        // is mTimeLayout itself, and RelativeLayout rules only resolve against siblings. It starts
        // GONE, and initDateTimeValue shows it in 12-hour mode.
        if (mAmpmView == null) {//上下午
            mAmpmView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, mPosTimeLayout);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mPosTimeLayout);
            params.bottomMargin = Values.getHeight(25);
            mAmpmView.setLayoutParams(params);
            mAmpmView.setSingleLine();
            mAmpmView.getPaint().setFakeBoldText(true);
            mAmpmView.setId(mPosAmpm);
            mAmpmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mAmpmView.setVisibility(View.GONE); // 默认不显示上下午
            mDateTimeLayout.addView(mAmpmView);
        }
    }
    /**
     * 日期分区View
     */
    private void initDate() {
        // The date block sits BELOW the time block inside the shared container, with the weekday
        // on top and the date line BELOW the weekday.
        if (mDateLayout == null) {
            mDateLayout = new RelativeLayout(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, mPosTimeLayout);
            params.addRule(CENTER_HORIZONTAL);
            mDateLayout.setLayoutParams(params);
            mDateLayout.setId(mPosDateLayout);
            mDateTimeLayout.addView(mDateLayout);
        }

        if (mWeekView == null) {//星期
            mWeekView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            mWeekView.setLayoutParams(params);
            mWeekView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sDateTextSize);
            mWeekView.setId(mPosWeek);
            mDateLayout.addView(mWeekView);
        }
        if (mDateView == null) {//日期
            mDateView = new CustomTypefaceTextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, mPosWeek);
            params.addRule(CENTER_HORIZONTAL);
            mDateView.setLayoutParams(params);
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Values.sDateTextSize);
            mDateView.setId(mPosDate);
            mDateLayout.addView(mDateView);
        }
    }
    /**
     * 更新时间信息
     */
    private void initDateTimeValue() {
        // Does nothing until initTime and initDate have made the labels, and again after onDestroy
        // has cleared them. This also covers a tick message that is still queued.
        if (null != mHourFstView && null != mHourSecView && null != mMinuteFstView && null != mMinuteSecView
                && null != mDateView && null != mWeekView) {
            String num;
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            if (RootView.sIsTime24 == 0) { // 0表示12时制
                // HOUR runs 0 to 11; its 0 (noon and midnight) shows as 12 in 12-hour mode.
                num = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
            } else {
                num = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            }
            String numFst;
            String numSec;
            // Pads to two digits. In 24-hour mode, 9 gives "0" and "9" and 17 gives "1" and "7";
            // in 12-hour mode, 12 gives "1" and "2".
            if (num.length() < 2) { //如果时是个位数的前面补0
                numFst = "0";
                numSec = num;
            } else {
                numFst = num.substring(0, 1);
                numSec = num.substring(1);
            }
            mHourFstView.setText(numFst);
            mHourSecView.setText(numSec);
            //设置分钟
            num = String.valueOf(cal.get(Calendar.MINUTE));
            if (num.length() < 2) {
                numFst = "0";
                numSec = num;
            } else {
                numFst = num.substring(0, 1);
                numSec = num.substring(1);
            }
            mMinuteFstView.setText(numFst);
            mMinuteSecView.setText(numSec);

            if (RootView.sIsTime24 == 0) {
                mAmpmView.setVisibility(View.VISIBLE);
                // AM_PM is 0 for morning and 1 for afternoon.
                mAmpmView.setText(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
            } else {
                mAmpmView.setVisibility(View.GONE);
            }

            // Produces the year, a comma and the month label, for example "<year>,SEPT" in English
            // mode.
            String date = getDate(mContext, cal, now);
            mDateView.setText(date); //设置日期
            mWeekView.setText(getWeekOfDate(new Date()));
        }
    }

    private String getDate(Context context, Calendar cal, Date now) {
        // Date.getYear counts years since 1900, so 1900 is added back to get the full year.
        return new StringBuilder().append(now.getYear() + 1900).append(",").append(getMonth(now)).toString();
    }

    /**
     * Calendar.MONTH runs from 0 (January) to 11 and indexes both arrays directly. For example, 8
     * gives "SEPT" in English or "9月" in Chinese.
     */
    private String getMonth(Date dt) {
        String[] month = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月",
                "12月"};
        String[] monthEng = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEPT", "OCT", "NOV",
                "DEC"};
        int m = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        boolean b = Global.isChinese(mContext);
        m = cal.get(Calendar.MONTH);
        m = m < 0 ? 0 : m;
        return b ? month[m] : monthEng[m];
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the arrays. Wednesday is 4,
     * which gives index 3 and "WEDNESDAY".
     */
    public String getWeekOfDate(Date dt) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] weekDaysEng = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        w = w < 0 ? 0 : w;
        boolean b = Global.isChinese(mContext);
        return b ? weekDays[w] : weekDaysEng[w];
    }

    /**
     * Returns a SimpleDateFormat pattern: "M月dd日" in Chinese, otherwise "dd", two spaces and the
     * current month's English label (for example "dd  SEPT").
     */
    private String checkDateFormat(String defFormat) {
        boolean b = Global.isChinese(mContext);
        return b ? "M月dd日" : "dd  " + getMonth(new Date());
    }

    @Override
    public void updateTogether(int opt) {
    }
    /**
     * 初始化闹钟分区View
     */
    private void initAlarm() {
        // Each call builds a new clock layout in place of the last one, places it below the date
        // block and adds it to mDateTimeLayout.
        if (mContext != null) {
            mDateTimeLayout.removeView(mClockLayout);
            mClockLayout = new RelativeLayout(mContext);
            LayoutParams alarmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            alarmParams.addRule(RelativeLayout.BELOW, mPosDateLayout);
            alarmParams.addRule(CENTER_HORIZONTAL);
            mClockLayout.setLayoutParams(alarmParams);
            mClockLayout.setId(mPosClockLayout);

            // A new label is created on each rebuild, showing the current mNextClock text.
            mClockView = new CustomTypefaceTextView(mContext);
            LayoutParams alarmParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mClockView.setLayoutParams(alarmParams1);
            mClockView.setTextColor(Color.WHITE);
            mClockView.setId(mPosAlarm);
            mClockView.setText(mNextClock);

            // Runs after setText, so it re-reads the setting into mNextClock without changing the
            // label's text. If the fresh value is too short, it hides the new label.
            isAlarm();

            mClockLayout.addView(mClockView);
            mDateTimeLayout.addView(mClockLayout);
        }
    }

    /**
     * Refreshes mNextClock first, then reports an alarm only for a non-null value longer than 2
     * characters. Otherwise it hides the current alarm label, if one exists.
     */
    private boolean isAlarm() {
        getAlarm();
        boolean isAlarm = false;
        if (mNextClock != null && !mNextClock.equals("") && mNextClock.length() > 2) {
            isAlarm = true;
        } else {
            if (mClockView != null) {
                mClockView.setVisibility(View.INVISIBLE);
            }
        }
        return isAlarm;
    }
    /**
     * 读取闹钟
     */
    private String getAlarm() {
        //读取闹钟
        if (mContext != null) {
            // Reads the system's formatted next-alarm string. The value may be null. If mContext
            // is null, the method returns the previously cached value unchanged.
            mNextClock = Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);
        }
        return mNextClock;
    }
    /**
     * 更新闹钟信息
     */
    public void updateAlarmInfo() {
        if (isAlarm() && mDateTimeLayout != null && mContext != null) {
            // A purely numeric value is treated as epoch milliseconds and reformatted to a short
            // weekday plus 24-hour time.
            if (Global.isNumeric(mNextClock)) {
                Date date = new Date(Long.parseLong(mNextClock));
                SimpleDateFormat format = new SimpleDateFormat("EE HH:mm");
                mNextClock = format.format(date);
            }
            // The rebuilt layout is appended as the last child of the container, BELOW the date
            // block. Its visibility then follows mIsDisplayDate.
            initAlarm();//会导致重新层级
            if (mClockLayout != null) {
                if (mIsDisplayDate) {
                    mClockLayout.setVisibility(View.VISIBLE);
                } else {
                    mClockLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    /**
     * 设置是否显示
     */
    public void setDisplayDate(boolean isDisplay) {
        // INVISIBLE keeps the container's space in the layout, whereas GONE would collapse it. The
        // alarm layout is a child of the container, so it hides along with it.
        mIsDisplayDate = isDisplay;
        if (isDisplay) {
            if (mDateTimeLayout != null) {
                mDateTimeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDateTimeLayout != null) {
                mDateTimeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * 更新电池电量
     */
    public void updateBatteryLevel(int level) {
        // Maps a 0–100 level onto degrees: 50 gives a 180° sweep, and 100 gives a full circle.
        // invalidate() schedules dispatchDraw to redraw the arc.
        mBatteryLevel = level * 3.6f;
        invalidate();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before mContext is cleared, because unregistering needs the
        // context.
        mContext.unregisterReceiver(mTimeReceiver);
        mContext = null;
        if (null != mTimeHandler) {//释放Handler消息
            // Drops any queued tick messages, so no refresh runs on the views being cleared below.
            mTimeHandler.removeCallbacksAndMessages(null);
            mTimeHandler = null;
        }

        setBackgroundDrawable(null);

        mClockView = null; // 添加“下次闹钟”标签
        mDateView = null; // 添加“日期”标签
        mWeekView = null; // 添加“星期”标签
        mHourFstView = null;
        mHourSecView = null;
        mMinuteFstView = null;
        mMinuteSecView = null;
        mSeparateView = null;

        // Each container is emptied before its reference is dropped; removeAllViews then detaches
        // this panel's own children.
        if (null != mTimeLayout) {
            mTimeLayout.removeAllViews();
            mTimeLayout = null;
        }
        if (null != mDateLayout) {
            mDateLayout.removeAllViews();
            mDateLayout = null;
        }
        if (null != mDateTimeLayout) {
            mDateTimeLayout.removeAllViews();
            mDateTimeLayout = null;
        }
        if (null != mClockLayout) {
            mClockLayout.removeAllViews();
            mClockLayout = null;
        }

        removeAllViews();
    }

}
