/*
 * Callback that is handed the Context and Intent of a received switch broadcast.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher;

import android.content.Context;
import android.content.Intent;

/**
 * <br>
 * 类描述: 响应切换监听
 * 
 */
public interface OnSwitchReceiverListener {
	public void onReiceive(Context context, Intent intent);
}
