/*
 * Provides an image button that starts hidden and, once showGuiView makes it visible, spins
 * without end. Its first click only swaps to the pressed image. Every click after that sends an
 * unlock intent tagged "themepreview" and inserts theme_shared_key = 0 into the theme's content
 * provider.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.cjpzing.AppUtil;
import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.util.Util;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;

public class GuiView extends ImageView implements IUpdateable, View.OnClickListener {
    private BitmapDrawable mGui;
    private BitmapDrawable mGuiClick;
    private RotateAnimation mRa;

    private boolean mClicked = false;

    public GuiView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setVisibility(View.GONE);
        mGui = new BitmapDrawable(getResources(),
                Util.decodeStream(context, R.drawable.gui, null));
        mGuiClick = new BitmapDrawable(getResources(),
                Util.decodeStream(context, R.drawable.gui_click, null));
        setBackgroundDrawable(mGui);
        setOnClickListener(this);

        // Rotates from 0 to 359 degrees about the view's center (0.5, 0.5 of its own size), once
        // per second. It repeats forever at constant speed, and fillAfter keeps the final
        // transform.
        mRa = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRa.setFillAfter(true);
        mRa.setRepeatCount(Animation.INFINITE);
        mRa.setInterpolator(new LinearInterpolator());
        mRa.setDuration(1000);
    }

    public void showGuiView(boolean show) {
        // The animation starts only when the view first becomes visible, so repeated calls do not
        // restart the spin.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            startAnimation(mRa);
        }
    }

    @Override
    public void onClick(View v) {
        // mClicked is never reset, so once the first click has armed it, every later click repeats
        // the unlock and the insert.
        if (mClicked) {
            AppUtil.sendUnlockWithIntent(getContext(), "themepreview", null,
                    null);
            ContentValues values = new ContentValues();
            values.put("theme_shared_key", 0);
            getContext().getContentResolver().insert(
                    Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider"),
                    values);
        } else {
            setBackgroundDrawable(mGuiClick);
            mClicked = true;
        }
    }

    @Override
    public void updateTogether(int opt) {
    }

    @Override
    public void onDestroy() {
        // The background is detached before both bitmaps are destroyed, so the view no longer
        // holds a drawable that is being freed.
        setBackgroundDrawable(null);
        Util.destroyDrawable(mGui);
        Util.destroyDrawable(mGuiClick);
        mRa = null;
    }
}
