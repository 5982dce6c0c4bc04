/*
 * Lazily creates and returns one event notifier and one event queue, which the touch input code
 * and the renderer both reach through these static getters.
 */
package com.talrotra;

public class IONAppContext {
	
	private static IONEventNotifierInterface notifier 	= null;
	private static IONEventQueue appEventQueue 			= null;
	
	public static IONEventNotifierInterface getEventNotifier(){
		if (notifier==null){
			notifier = new IONEventNotifierImpl();
		}
		return notifier;
	}
	
	public static IONEventQueue getAppEventQueue(){
		if (appEventQueue==null){
			appEventQueue = new IONEventQueue();
		}
		return appEventQueue;
	}

}
