/*
 * The contract that FlashlightOpenService uses to toggle, poll and finally release each
 * quick-switch handler.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

/**
 * <br>
 * 类描述: 一个开关
 * 
 */
public interface ISwitcherable {
	/** Toggles the switch. */
	public void switchState();

	/** Sends the switch's state broadcast (BroadcastBean action, STATUS int). */
	public void broadCastState();

	/** Releases what the handler registered. */
	public void cleanUp();

	/**
	 * The shown handlers return the code under which FlashlightOpenService registers them.
	 */
	public int getSwitchType();
}
