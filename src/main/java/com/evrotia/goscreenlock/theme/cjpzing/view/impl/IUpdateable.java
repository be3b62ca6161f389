/*
 * The contract between RootView's update thread and the parts it steps every tick and releases at
 * the end.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view.impl;

/** A part of the lock screen that RootView's update thread steps and that is destroyed with it. */
public interface IUpdateable {
	/** Called on the update thread every tick; count runs 1..10 then 0. */
	public void updateTogether(int count);

	public void onDestroy();
}
