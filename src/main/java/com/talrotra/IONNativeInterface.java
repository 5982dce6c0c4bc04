/*
 * Native entry point that receives every event pack sent from Java.
 */
package com.talrotra;

public class IONNativeInterface {
	public static native void notifyEvent(IONParams para);
}
