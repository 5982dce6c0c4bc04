/*
 * Drives the native side from the GL thread: the first frame sends start with the stored surface
 * size, and each later frame drains the shared queue into native code, then sends a loop tick.
 * Text calls pass straight to native methods.
 */
package com.talrotra;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IONRender implements GLSurfaceView.Renderer{
	
	/**
	 * Static, so start is sent once per process, not once per renderer.
	 */
	private static boolean _isFirst = true;
	private int w=0,h=0;

	
	public void onDrawFrame(GL10 gl) {
	
		// The resize queued by onSurfaceChanged is not drained on this frame, so native code sees
		// it on the second frame, after start.
		if (_isFirst) {
			_isFirst = false; 
			IONAppContext.getEventNotifier().notifyStart(w,h);
		} else {
			
			IONEventQueue queue = IONAppContext.getAppEventQueue();
			// pushEvent locks the same queue object, so no pack is added while the drain runs.
			synchronized(queue){
				IONParams para = queue.popEvent();
				while(para!=null){
					IONAppContext.getEventNotifier().notifyEvent(para);
					para = queue.popEvent();
				}
			}
			IONAppContext.getEventNotifier().notifyLoop();
		}
	}

	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stored for the start event; for example, a 1080 by 1920 surface becomes slots 1 and 2 of
		// the resize pack.
		w=width;h=height;
		System.out.println("render on surface change "+width+","+height);
		
		IONParams pParams = new IONParams();
		pParams.setInt(0, IONEventType.EVENT_RESIZE);
		pParams.setInt(1, width);
		pParams.setInt(2, height);
		IONAppContext.getAppEventQueue().pushEvent(pParams);
	    gl.glViewport(0, 0, width, height);
	}
	

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glViewport(0, 0, w, h);
	}

	/**
	 * IONViewer reaches these handle methods through queueEvent, so they run on the GL thread.
	 */
	public void handleInsertText(String text){
		nativeCommitText(text);
	}
	
	
	public void handleReplaceText(String text){
		nativeReplaceText(text);
	}
	
	
	public void handleDeleteText(int what, int len){
		nativeDeleteText(what, len);
	}
	
	
	
	public String getContentText()
	{		
		return nativeGetContentText();
	}
	

	public void handleInputBoardWillClose(){
		nativeInputBoardWillClose();
	}
	
	private static native void nativeCommitText(String text);
	private static native void nativeReplaceText(String text);
	private static native void nativeDeleteText(int what, int len);
	private static native void nativeInputBoardWillClose();
	
	private static native String nativeGetContentText();
}
