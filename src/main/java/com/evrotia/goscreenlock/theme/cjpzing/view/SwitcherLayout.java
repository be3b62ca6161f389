/*
 * A control strip for a lock-screen theme, with five tap toggles (Wi-Fi, data, ringer, lamp,
 * Bluetooth) and a brightness slider. A tap sends a broadcast carrying a numeric switch code and
 * changes the icon at once, guessing the result. A receiver registered during construction then
 * applies the reported state to the icons and to the mIs*On flags that the next tap reads. The
 * slider sets this window's brightness while it moves and writes the system brightness setting
 * when the drag ends. onDestroy unregisters the receiver, releases the drawables and nulls the
 * fields, so the view is not usable afterwards.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.handler.FlashlightOpenService;
import com.evrotia.goscreenlock.theme.cjpzing.util.CustomTypefaceTextView;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

public class SwitcherLayout extends RelativeLayout implements IUpdateable,
        View.OnClickListener {

    /**
     * Wi-Fi icon, which shows state by alpha: 255 for on and 76 (about 30%) for off. mWifiTv draws
     * this same instance, so changing its alpha changes the visible icon without calling
     * setCompoundDrawables again.
     */
    private BitmapDrawable mWifi;

    private BitmapDrawable mGPRS;

    /**
     * mSilent and mSound are not dimmed. They are swapped into mSoundTv together with the label
     * text.
     */
    private BitmapDrawable mSilent;

    private BitmapDrawable mSound;

    /**
     * mLightOn and mLightOff are swapped into mLampTv to show the lamp state.
     */
    private BitmapDrawable mLightOn;

    private BitmapDrawable mLightOff;

    private CustomTypefaceTextView mBlueToothTv = null;

    private BitmapDrawable mBlueTooth = null;

    private ImageView mBrightHighIv = null;

    private ImageView mBrightLowIv;

    /**
     * The on/off flags are written only by the state receiver and read by onClick to choose the
     * icon shown right after a tap. They stay false until the first state broadcast arrives.
     */
    private boolean mIsWifiOn;

    private boolean mIsGPRSOn;

    /**
     * Set to true when the ringer broadcast reports state 0, meaning ring mode.
     */
    private boolean mIsSoundOn;

    private boolean mIsLightOn;

    private boolean mIsBluetoothOn;

    private CustomTypefaceTextView mWifiTv;

    private CustomTypefaceTextView mGPRSTv;

    private CustomTypefaceTextView mSoundTv;

    private CustomTypefaceTextView mLampTv;

    private BroadcastReceiver mStateChangeReceiver = null;

    private SeekBar mSeekBar = null;

    /**
     * Can be null. In that case the brightness setting is neither read nor written, and the window
     * brightness is never changed.
     */
    private Activity mActivity = null;

    /**
     * Last positive slider value (1–255) or the starting brightness. This is the value written to
     * system settings when a drag ends.
     */
    private int mProgress = 0;

    public SwitcherLayout(Context context, Activity activity) {
        super(context);
        // Runs before the views below exist. The state request it posts is delayed 500 ms and is
        // not run here.
        initBrocasts(getContext());
        mActivity = activity;
        mWifi = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.switch_wifi,
                null));
        mGPRS = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.switch_gprs,
                null));
        mSilent = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.switch_silent,
                null));
        mSound = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.switch_ring, null));
        mLightOn = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.light_on, null));
        mLightOff = new BitmapDrawable(getResources(), Util.decodeStream(context, R.drawable.light_off,
                null));
        mBlueTooth = new BitmapDrawable(getResources(), Util.decodeStream(context,
                R.drawable.switch_bluetooth, null));

        // setCompoundDrawables uses each drawable's bounds as they are, so every icon is given a
        // square of side Values.getWidth(40) first.
        mWifi.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mGPRS.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mSilent.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mSound.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mLightOn.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mLightOff.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));
        mBlueTooth.setBounds(0, 0, Values.getWidth(40), Values.getWidth(40));

        mWifiTv = new CustomTypefaceTextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mWifiTv.setLayoutParams(params);
        mWifiTv.setText("Wi-Fi");
        mWifiTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mWifiTv.setCompoundDrawables(null, mWifi, null, null);
        mWifiTv.setOnClickListener(this);
        // The ids 201–205 chain the labels left to right: each RIGHT_OF rule below refers to the
        // id of the label placed before it.
        mWifiTv.setId(201);
        addView(mWifiTv);
        mGPRSTv = new CustomTypefaceTextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, 201);
        params.leftMargin = Values.getWidth(80);
        mGPRSTv.setLayoutParams(params);
        mGPRSTv.setText("Data");
        mGPRSTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mGPRSTv.setCompoundDrawables(null, mGPRS, null, null);
        mGPRSTv.setOnClickListener(this);
        mGPRSTv.setId(202);
        addView(mGPRSTv);
        mSoundTv = new CustomTypefaceTextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, 202);
        params.leftMargin = Values.getWidth(80);
        mSoundTv.setLayoutParams(params);
        mSoundTv.setText("Ring");
        mSoundTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mSoundTv.setCompoundDrawables(null, mSound, null, null);
        mSoundTv.setOnClickListener(this);
        mSoundTv.setId(203);
        addView(mSoundTv);
        mLampTv = new CustomTypefaceTextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, 203);
        params.leftMargin = Values.getWidth(80);
        mLampTv.setLayoutParams(params);
        mLampTv.setText("Lamp");
        mLampTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mLampTv.setCompoundDrawables(null, mLightOff, null, null);
        mLampTv.setOnClickListener(this);
        mLampTv.setId(204);
        addView(mLampTv);

        mBlueToothTv = new CustomTypefaceTextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, 204);
        // The Bluetooth label uses a 60-unit left margin instead of the 80 used by the others.
        params.leftMargin = Values.getWidth(60);
        mBlueToothTv.setLayoutParams(params);
        mBlueToothTv.setText("Bluetooth");
        mBlueToothTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mBlueToothTv.setCompoundDrawables(null, mBlueTooth, null, null);
        mBlueToothTv.setOnClickListener(this);
        mBlueToothTv.setId(205);
        addView(mBlueToothTv);

        // Stays 0 if there is no activity or if the setting cannot be read, so the slider then
        // starts at 0.
        int brightness = 0;
        if (mActivity != null) {
            ContentResolver resolver = mActivity.getContentResolver();
            try {
                // Settings.System.getInt without a default throws SettingNotFoundException when
                // the value is absent. The catch handles that case.
                brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inflated with no parent, so the layout XML gives no usable LayoutParams and they are set
        // by hand below.
        mSeekBar = (SeekBar) LayoutInflater.from(context).inflate(R.layout.seekbar, null);
        params = new LayoutParams(Values.getWidth(540), LayoutParams.WRAP_CONTENT);
        params.topMargin = Values.getHeight(205);
        mSeekBar.setLayoutParams(params);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
        // The horizontal padding of 8 is in raw pixels, not scaled by Values.
        mSeekBar.setPadding(8, 0, 8, 0);
        // 255 matches the 0–255 range of Settings.System.SCREEN_BRIGHTNESS, so progress maps
        // directly to the setting.
        mSeekBar.setMax(255);
        mSeekBar.setProgress(brightness);
        // Seeded so that a drag with no positive progress change writes the starting brightness
        // back unchanged.
        mProgress = brightness;
        // Id 1301 is the anchor for the ALIGN_LEFT and ALIGN_RIGHT rules of the two brightness
        // icons.
        mSeekBar.setId(1301);
        addView(mSeekBar);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mActivity != null) {
                    ContentResolver resolver = mActivity.getContentResolver();
                    // Persists the last positive progress seen in onProgressChanged (at first the
                    // starting brightness), not the seekBar argument, so a drag that ends at 0 keeps
                    // the previous nonzero value.
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                            mProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is ignored, so both the window brightness and mProgress keep their
                // previous positive values.
                if (mActivity != null && progress > 0) {
                    mProgress = progress;
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    // Window brightness is a 0–1 fraction. For example, progress 128 gives 128/255
                    // ≈ 0.502 for this window only, until the system setting is written on
                    // release.
                    lp.screenBrightness = progress / 255f;

                    mActivity.getWindow().setAttributes(lp);
                }
            }
        });

        // Low and high brightness icons sit above the slider. The low icon aligns with the
        // slider's left edge at top margin Values.getHeight(140), and the high icon shares its top
        // and aligns with the slider's right edge.
        mBrightLowIv = new ImageView(context);
        params = new LayoutParams(Values.getWidth(50), Values.getWidth(50));
        params.topMargin = Values.getHeight(140);
        params.addRule(ALIGN_LEFT, 1301);
        mBrightLowIv.setLayoutParams(params);
        mBrightLowIv.setBackgroundResource(R.drawable.bright_low);
        mBrightLowIv.setId(302);
        addView(mBrightLowIv);

        mBrightHighIv = new ImageView(context);
        params = new LayoutParams(Values.getWidth(50), Values.getWidth(50));
        params.addRule(ALIGN_TOP, 302);
        params.addRule(ALIGN_RIGHT, 1301);
        mBrightHighIv.setLayoutParams(params);
        mBrightHighIv.setBackgroundResource(R.drawable.bright_high);
        addView(mBrightHighIv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach this layout below Values.getHeight(120) are passed to the slider, so
        // the slider can be dragged from anywhere in that band. Touches above that line return
        // false and are not consumed.
        if (event.getY() > Values.getHeight(120)) {
            return mSeekBar.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Subscribes one receiver to every action in BroadcastBean.BROADCASTS on the given context,
     * which is the same context onDestroy unregisters from. It then schedules a first state
     * request.
     */
    private void initBrocasts(Context context) {
        IntentFilter filter = new IntentFilter();
        int length = BroadcastBean.BROADCASTS.length;
        for (int i = 0; i < length; ++i) {
            String action = BroadcastBean.BROADCASTS[i];
            filter.addAction(action);
        }
        mStateChangeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A broadcast without extras is ignored.
                Bundle b = intent.getExtras();
                try {
                    if (null != b) {
                        // Bundle.getInt returns 0 when STATUS is missing. That reads as "off" for
                        // the icons but "ring" for the ringer branch.
                        int state = b.getInt(BroadcastBean.STATUS);
                        // A null action throws here and is swallowed by the empty catch, so the
                        // broadcast is dropped.
                        if (intent.getAction().equals(BroadcastBean.WIFI_CHANGE)) {
                            // wifi
                            if (1 == state) {
                                mWifi.setAlpha(255);
                                mIsWifiOn = true;
                            } else {
                                mWifi.setAlpha(76);
                                mIsWifiOn = false;
                            }
                        } else if (intent.getAction().equals(BroadcastBean.GPRS_CHANGE)) {
                            // gprs
                            if (1 == state) {
                                mGPRS.setAlpha(255);
                                mIsGPRSOn = true;
                            } else {
                                mGPRS.setAlpha(76);
                                mIsGPRSOn = false;
                            }
                        } else if (intent.getAction().equals(BroadcastBean.RINGER_CHANGE)) {
                            // sound
                            if (0 == state) {
                                mSoundTv.setCompoundDrawables(null, mSound, null, null);
                                mSoundTv.setText("Ring");
                                mIsSoundOn = true;
                            } else {
                                mSoundTv.setCompoundDrawables(null, mSilent, null, null);
                                mSoundTv.setText("Silent");
                                mIsSoundOn = false;
                            }
                        } else if (intent.getAction().equals(BroadcastBean.FLASH_LIGHT)) {
                            // Light
                            if (1 == state) {
                                mLampTv.setCompoundDrawables(null, mLightOn, null, null);
                                mIsLightOn = true;
                            } else {
                                mLampTv.setCompoundDrawables(null, mLightOff, null, null);
                                mIsLightOn = false;
                            }
                        } else if (intent.getAction().equals(BroadcastBean.BLUE_TOOTH_CHANGE)) {
                            // Bluetooth
                            if (1 == state) {
                                mBlueTooth.setAlpha(255);
                                mIsBluetoothOn = true;
                            } else {
                                mBlueTooth.setAlpha(76);
                                mIsBluetoothOn = false;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        context.registerReceiver(mStateChangeReceiver, filter);
        // ask for the current switch states once the view is set up
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 0 matches none of the toggle codes 1–5 that onClick sends. Any failure
                    // is swallowed, leaving the icons at their defaults until a state broadcast
                    // arrives.
                    requestSwitch(0);
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    /**
     * Sends the code under the "switch_state" extra with action
     * FlashlightOpenService.ACTION_SWITCH. The actual state change is reported back through the
     * receiver.
     */
    private void requestSwitch(int code) {
        Intent intent = new Intent(FlashlightOpenService.ACTION_SWITCH);
        Bundle b = new Bundle();
        b.putInt("switch_state", code);
        intent.putExtras(b);
        getContext().sendBroadcast(intent);
    }

    /**
     * Each tap sends its code (Wi-Fi 1, data 2, ringer 3, lamp 4, Bluetooth 5) and shows the
     * opposite of the cached flag. The flag itself is not changed here, so two taps before a reply
     * arrives show the same guessed icon.
     */
    @Override
    public void onClick(View v) {
        if (v == mWifiTv) {
            requestSwitch(1);
            if (mIsWifiOn) {
                mWifi.setAlpha(76);
            } else {
                mWifi.setAlpha(255);
            }
        } else if (v == mGPRSTv) {
            requestSwitch(2);
            if (mIsGPRSOn) {
                mGPRS.setAlpha(76);
            } else {
                mGPRS.setAlpha(255);
            }
        } else if (v == mSoundTv) {
            requestSwitch(3);
            if (mIsSoundOn) {
                mSoundTv.setCompoundDrawables(null, mSilent, null, null);
                mSoundTv.setText("Silent");
            } else {
                mSoundTv.setCompoundDrawables(null, mSound, null, null);
                mSoundTv.setText("Ring");
            }
        } else if (v == mLampTv) {
            requestSwitch(4);
            if (mIsLightOn) {
                mLampTv.setCompoundDrawables(null, mLightOff, null, null);
            } else {
                mLampTv.setCompoundDrawables(null, mLightOn, null, null);
            }
        } else if (v == mBlueToothTv) {
            requestSwitch(5);
            if (mIsBluetoothOn) {
                mBlueTooth.setAlpha(76);
            } else {
                mBlueTooth.setAlpha(255);
            }
        }
    }

    /**
     * This view does nothing with the shared percent update.
     */
    @Override
    public void updateTogether(int percent) {

    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no state broadcast can touch the views or drawables while they
        // are being cleared.
        getContext().unregisterReceiver(mStateChangeReceiver);
        // The drawables are detached from the labels before Util.destroyDrawable is applied to
        // them.
        mWifiTv.setCompoundDrawables(null, null, null, null);
        mGPRSTv.setCompoundDrawables(null, null, null, null);
        mSoundTv.setCompoundDrawables(null, null, null, null);
        mLampTv.setCompoundDrawables(null, null, null, null);
        mBlueToothTv.setCompoundDrawables(null, null, null, null);
        Util.destroyDrawable(mWifi);
        Util.destroyDrawable(mGPRS);
        Util.destroyDrawable(mSilent);
        Util.destroyDrawable(mSound);
        Util.destroyDrawable(mLightOn);
        Util.destroyDrawable(mLightOff);
        Util.destroyDrawable(mBlueTooth);
        // All fields are nulled, so any later touch, click or broadcast that reaches this instance
        // would find them null.
        mStateChangeReceiver = null;
        mSeekBar = null;
        mActivity = null;
        mBlueToothTv = null;
        mLampTv = null;
        mSoundTv = null;
        mGPRSTv = null;
        mWifiTv = null;
        mBlueTooth = null;
        mLightOn = null;
        mLightOff = null;
        mSound = null;
        mSilent = null;
        mGPRS = null;
        mWifi = null;
    }
}
