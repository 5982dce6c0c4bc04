/*
 * Static getters for device values. The version, model and serial come from Build constants and
 * need no context. The wifi MAC address and SIM serial get their system services from the activity
 * last given to Global.setCurrentActivity, so that has to be set before they are called.
 */
package com.lorrelio.android.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gardetec.Global;

/**
 * The device's own values, read through Global.getCurrentActivity().
 */
public class DeviceInfo 
{
	public static String get_system_version()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String get_device_model()
	{
		return Build.MODEL;
	}
	
	public static String get_device_serial()
	{
		return Build.SERIAL;
	}
	
	public static String get_wifi_macaddress()
	{
		// The wifi service is fetched from the application context rather than from the activity
		// itself.
		WifiManager wifi = (WifiManager) Global.getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
	
	public static String get_sim_serial()
	{
		TelephonyManager telephony = (TelephonyManager) Global.getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getSimSerialNumber();
	}
};
