/*
 * Constant action strings for the broadcasts that the switch handlers send when a toggle changes,
 * fails or is tapped, plus the extra keys that go with them. The handlers build an Intent from one
 * of these actions, add an int under STATUS, and call sendBroadcast. BROADCASTS groups a subset of
 * the change actions into one array.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher;

public class BroadcastBean {

	/** wifi变化 */
	public static final String WIFI_CHANGE = "cjpzing_switch_wifi_change";
	/** gprs变化 */
	public static final String GPRS_CHANGE = "cjpzing_switch_gprs_change";
	/** gps变化 */
	public static final String GPS_CHANGE = "cjpzing_switch_gps_change";
	/** 蓝牙变化 */
	public static final String BLUE_TOOTH_CHANGE = "cjpzing_switch_blue_tooth_change";
	/** 飞行模式变化 */
	public static final String AIRPLANE_CHANGE = "cjpzing_switch_airplane_change";
	/** 自动旋转变化 */
	public static final String AUTO_ROTATE_CHANGE = "cjpzing_switch_auto_rotate_change";
	/** 自动同步变化 */
	public static final String AUTO_SYNC_CHANGE = "cjpzing_switch_auto_sync_change";
	/** 亮度变化 */
	public static final String BRIGHTNESS_CHANGE = "cjpzing_switch_brightness_change";
	/** 铃声变化 */
	public static final String RINGER_CHANGE = "cjpzing_switch_ringer_change";
	/** 震动变化 */
	public static final String VIBRATE_CHANGE = "cjpzing_switch_vibrate_change";
	/** 超时时间变化 */
	public static final String TIMEOUT_CHANGE = "cjpzing_switch_timeout_change";
	/** 锁屏变化 */
	public static final String LOCK_SCREEN_CHANGE = "cjpzing_switch_lock_screen_change";
	/** 电量变化 */
	public static final String BATTERY_CHANGE = "cjpzing_switch_battery_change";
	/** SD挂载 */
	public static final String SD_MOUNT_CHANGE = "cjpzing_switch_sd_mount_change";
	/** 外置挂载 */
	public static final String SD_VOLUME_MOUNT_CHANGE = "cjpzing_switch_sd_volume_mount_change";
	/** 热点变化 */
	public static final String WIFI_AP_CHANGE = "cjpzing_switch_wifi_ap_change";
	/** 4G变化 */
	public static final String MOBILE_NET_4G = "cjpzing_mobile_net_4g_change";
	/** 触摸反馈变化 */
	public static final String HAPTIC_FEEDBACK_CHANGE = "cjpzing_haptic_feedback_change";
	/** 重启变化 */
	public static final String REBOOT = "cjpzing_switch_reboot_change";
	/** 手电筒 */
	public static final String FLASH_LIGHT = "cjpzing_flash_light_change";

	/** wifi接入点失败 */
	public static final String CLICKABLE_WIFI = "cjpzing_failed_wifi_clickable";
	/**
	 * Sent by BlueToothHandler at the start of every switchState call, before the adapter state is
	 * read.
	 */
	public static final String CLICKABLE_BLUTH = "cjpzing_failed_bluth_clickable";
	public static final String CLICKABLE_APN = "cjpzing_failed_apn_clickable";
	public static final String CLICKABLE_RING = "cjpzing_failed_ring_clickable";
	/** wifi接入点失败 */
	public static final String FAILED_WIFI = "cjpzing_failed_wifi_change";
	/**
	 * Sent by BlueToothHandler when disabling the adapter throws SecurityException, right after
	 * its toast broadcast.
	 */
	public static final String FAILED_BLUTH = "cjpzing_failed_bluth_change";
	public static final String FAILED_APN = "cjpzing_failed_apn_change";
	public static final String FAILED_RING = "cjpzing_failed_ring_change";

	public static final String EXTRA_HAPTICFEEDBACK_STATE = "EXTRA_HAPTICFEEDBACK_STATE";
	/**
	 * Int extra on the change broadcasts: 0 means off and 1 means on in both handlers shown, and
	 * BlueToothHandler sends 2 when there is no adapter or airplane mode blocks Bluetooth on
	 * pre-Honeycomb devices.
	 */
	public static final String STATUS = "STATUS";

	/**
	 * Holds 18 of the change actions, from WIFI_CHANGE to FLASH_LIGHT. It leaves out
	 * MOBILE_NET_4G, REBOOT and every CLICKABLE_ and FAILED_ action, so any code that walks this
	 * array does not see those.
	 */
	public static final String[] BROADCASTS = new String[] { WIFI_CHANGE,
			GPRS_CHANGE, GPS_CHANGE, BLUE_TOOTH_CHANGE, AIRPLANE_CHANGE,
			AUTO_ROTATE_CHANGE, AUTO_SYNC_CHANGE, BRIGHTNESS_CHANGE,
			RINGER_CHANGE, VIBRATE_CHANGE, TIMEOUT_CHANGE, LOCK_SCREEN_CHANGE,
			BATTERY_CHANGE, SD_MOUNT_CHANGE, SD_VOLUME_MOUNT_CHANGE,
			WIFI_AP_CHANGE, HAPTIC_FEEDBACK_CHANGE, FLASH_LIGHT };
}
