package com.lorrelio.android.remotelogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a text log that carries every attribute set so far, one "key=value" line each, before the
 * message, to RemoteLogger's default url.
 */
public class DetailLogger 
{
	private static Map<String, String> attrs = new LinkedHashMap<String, String>();
	
	public static void setAttr(String key, String value)
	{
		attrs.put(key, value);
	}
	
	public static boolean sendLog(String message)
	{
		StringBuilder log = new StringBuilder();
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			log.append(attr.getKey()).append('=').append(attr.getValue()).append('\n');
		}
		log.append(message);
		return RemoteLogger.send_remote_logger(RemoteLoggerService.COMPRESS_NONE, log.toString());
	}
};
