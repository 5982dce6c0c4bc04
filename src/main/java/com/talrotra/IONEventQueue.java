/*
 * Buffers input packs from the UI thread until the render thread drains them with popEvent.
 * Accelerometer readings skip the queue: only the newest sample is kept, and popEvent returns it
 * ahead of any queued pack.
 */
package com.talrotra;

import java.util.LinkedList;
import java.util.Queue;

public class IONEventQueue {

	private Queue<IONParams>	eventQueue 		= null;
	private float accelX=0, accelY=0, accelZ=0;
	private boolean hasAccelEvent=false;
	
	
	public IONEventQueue(){
		eventQueue = new LinkedList<IONParams>();		
	}
	
	
	/**
	 * Codes not listed below, such as start, close and loop, are dropped without notice.
	 */
	public void pushEvent(IONParams para){
		synchronized(this){
			int eventtype = para.getInt(0);
			switch(eventtype){
			case IONEventType.EVENT_ACCEL:		// 重力感应不放入事件队列
				accelX = para.getFloat(1);
				accelY = para.getFloat(2);
				accelZ = para.getFloat(3);
				// A later reading overwrites an unread one, so at most one accelerometer pack is
				// pending at a time.
				hasAccelEvent = true;
				break;
			case IONEventType.EVENT_RESIZE:
			case IONEventType.EVENT_KEY:
			case IONEventType.EVENT_PAUSE:
			case IONEventType.EVENT_RESUME:
			case IONEventType.EVENT_TOUCH:
			case IONEventType.EVENT_DNSPARSE:
				synchronized(eventQueue){
					eventQueue.offer(para);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public IONParams popEvent(){
		// Returns null when nothing is pending, which ends the drain loop in the renderer.
		IONParams pEvent = null;
		if (hasAccelEvent) {
			pEvent = new IONParams();
			pEvent.setInt(0, IONEventType.EVENT_ACCEL);
			pEvent.setFloat(1, accelX);
			pEvent.setFloat(2, accelY);
			pEvent.setFloat(3, accelZ);
			hasAccelEvent = false;
		}
		else
			synchronized(eventQueue){
				pEvent = eventQueue.poll();
			}
		return pEvent;
	}
}
