/*
 * Static front end that hands log text or raw bytes to RemoteLoggerService through explicit start
 * intents. set_activity must run first, since every send and close returns false while no activity
 * is stored. set_url_default supplies the address for the overloads that take no URL, and they
 * return false until it is set. A true result only means the intent was handed to the service, not
 * that the upload succeeded.
 */
package com.lorrelio.android.remotelogger;

import android.app.Activity;
import android.content.Intent;

import com.gardetec.Global;
import com.lorrelio.android.device.DeviceInfo;

public class RemoteLogger 
{
	/**
	 * Context used to build and start every intent; it stays null until set_activity is called.
	 */
	private static Activity activity = null;
	/**
	 * Default server address read by the overloads without a URL argument.
	 */
	private static String url = null;

	public static void set_activity(Activity _activity)
	{
		activity = _activity;
	}
	
	public static void set_url_default(String _url)
	{
		url = _url;
	}
	
	/**
	 * Reads the package name from Global's current activity, not from the activity stored here, so
	 * that activity must exist when this runs.
	 */
	public static void set_attr_default()
	{
		DetailLogger.setAttr("os", "android");
		DetailLogger.setAttr("os.version", DeviceInfo.get_system_version());
		DetailLogger.setAttr("packname", Global.getCurrentActivity().getApplication().getPackageName());
		DetailLogger.setAttr("device.model", DeviceInfo.get_device_model());
		DetailLogger.setAttr("device.serial", DeviceInfo.get_device_serial());
		DetailLogger.setAttr("mac", DeviceInfo.get_wifi_macaddress());
		DetailLogger.setAttr("sim.serial", DeviceInfo.get_sim_serial());
	}
	
	/*
	 * 发送日志
	 * 
	 * 是否压缩
	 * 日志内容
	 * 服务器地址
	 */
	public static boolean send_remote_logger(int compress, String _log, String _url)
	{
		// Null and empty log or URL are both rejected, so the service never queues an empty
		// upload.
		if (activity == null || _log == null || "".equals(_log) || _url == null || "".equals(_url)) {
			return false;
		}
		
		byte[] dat = null;
		try {
			// On an encoding failure dat stays null and the check below returns false.
			dat = _log.getBytes("utf-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (dat == null) {
			return false;
		}
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		// The explicit class is what routes the intent to the service; onStart then reads the four
		// extras below by these exact keys.
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		// Text overloads always tag the bytes as DATATYPE_TEXT, which makes the service send a
		// text/plain request.
		intent.putExtra("contenttype", RemoteLoggerService.DATATYPE_TEXT);
		intent.putExtra("url", _url);
		intent.putExtra("dat", dat);
		activity.startService(intent);		
		return true;
	}
	
	/*
	 * 发送日志
	 * 
	 * 是否压缩
	 * 日志内容
	 * 
	 */
	public static boolean send_remote_logger(int compress, String _log)
	{
		// Same checks as the three-argument version, but against the stored default url instead of
		// a parameter.
		if (activity == null || _log == null || "".equals(_log) || url == null || "".equals(url)) {
			return false;
		}
		
		byte[] dat = null;
		try {
			dat = _log.getBytes("utf-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (dat == null) {
			return false;
		}
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		intent.putExtra("contenttype", RemoteLoggerService.DATATYPE_TEXT);
		intent.putExtra("url", url);
		intent.putExtra("dat", dat);
		activity.startService(intent);		
		return true;
	}
	
	/*
	 * 发送数据
	 * 
	 * 是否压缩
	 * 数据内容
	 * 服务器地址
	 */
	public static boolean send_remote_data(int compress, byte[] _dat, String _url)
	{
		// Raw bytes are passed through unchanged; a zero-length array counts as empty and is
		// rejected.
		if (activity == null || _dat == null || _dat.length == 0 || _url == null || "".equals(_url)) {
			return false;
		}		
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		intent.putExtra("contenttype", RemoteLoggerService.DATATYPE_DATA);
		intent.putExtra("url", _url);
		intent.putExtra("dat", _dat);
		activity.startService(intent);		
		return true;
	}
	
	/*
	 * 发送数据
	 * 
	 * 是否压缩
	 * 数据内容
	 */
	public static boolean send_remote_data(int compress, byte[] _dat)
	{
		if (activity == null || _dat == null || _dat.length == 0 || url == null || "".equals(url)) {
			return false;
		}		
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		intent.putExtra("contenttype", RemoteLoggerService.DATATYPE_DATA);
		intent.putExtra("url", url);
		intent.putExtra("dat", _dat);
		activity.startService(intent);		
		return true;
	}

	/*
	 * 发送日志
	 * 
	 * 是否压缩
	 * 数据类型
	 * 数据内容
	 * 服务器地址
	 */
	public static boolean send_remote_logger(int compress, int contenttype, byte[] content, String address)
	{
		// DATATYPE_NONE is rejected here because the service would drop it; passing
		// DATATYPE_TERMINATE with content queues a stop just as close_remote_logger does.
		if (activity == null || address == null || "".equals(address) || content==null || content.length==0 ||contenttype == RemoteLoggerService.DATATYPE_NONE) {
			return false;
		}
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		intent.putExtra("contenttype", contenttype);
		intent.putExtra("url", address);
		intent.putExtra("dat", content);
		activity.startService(intent);		
		return true;
	}
	
	/*
	 * 发送日志
	 * 
	 * 是否压缩
	 * 数据类型
	 * 数据内容
	 */
	public static boolean send_remote_logger(int compress, int contenttype, byte[] content)
	{
		// Same as the four-argument overload, falling back to the default url.
		if (activity == null || url == null || "".equals(url) || content==null || content.length==0 ||contenttype == RemoteLoggerService.DATATYPE_NONE) {
			return false;
		}
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		intent.putExtra("compress", compress);
		intent.putExtra("contenttype", contenttype);
		intent.putExtra("url", url);
		intent.putExtra("dat", content);
		activity.startService(intent);		
		return true;
	}
	
	/**
	 * Asks the worker to stop: the service queues a terminate task behind any pending uploads, so
	 * those are still sent first.
	 */
	public static boolean close_remote_logger()
	{
		if (activity == null) {
			return false;
		}
		
		Intent intent = new Intent("com.lorrelio.android.remotelogger.RemoteLoggerService");
		intent.setClass(activity, RemoteLoggerService.class);
		// No data or URL is attached; onStart accepts a terminate request without them.
		intent.putExtra("contenttype", RemoteLoggerService.DATATYPE_TERMINATE);
		activity.startService(intent);		
		return true;
	}	
};
