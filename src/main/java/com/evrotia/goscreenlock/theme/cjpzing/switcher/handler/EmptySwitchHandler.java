/*
 * No-op ISwitcherable whose methods do nothing. getSwitchType reports -1.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

/**
 * <br>
 * 类描述: 单个开关的空实现
 * 
 */
public class EmptySwitchHandler implements ISwitcherable {
	private static final String TAG = "EmptySwitchHandler";

	@Override
	public void switchState() {
	}

	@Override
	public void broadCastState() {
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public int getSwitchType() {
		// -1 is distinct from the positive type codes the real handlers return, such as 15 and 18.
		return -1;
	}
}
