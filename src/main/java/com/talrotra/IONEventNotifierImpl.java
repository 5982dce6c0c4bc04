/*
 * Builds start and per-frame loop packs and hands them, like any other pack, to the single native
 * entry point, loading the native library on first use.
 */
package com.talrotra;

public class IONEventNotifierImpl implements IONEventNotifierInterface{

	/**
	 * Static, so the library is loaded once per process even if several instances exist.
	 */
	private static boolean isLibload = false;
	
	@Override
	public void notifyStart(int w, int h) {
		loadLib();
		
		IONParams pInitParams = new IONParams();
		pInitParams.setInt(0, IONEventType.EVENT_START);
		pInitParams.setInt(1, w);
		pInitParams.setInt(2,h);
		// Slots 3 and 4 carry the fixed values 1136 and 640, not values taken from the surface.
		pInitParams.setInt(3, 1136);
		pInitParams.setInt(4, 640);
		notifyEvent(pInitParams);
	}

	@Override
	public void notifyLoop() {
		loadLib();
		
		IONParams pLoop = new IONParams();
		pLoop.setInt(0, IONEventType.EVENT_LOOP);
		notifyEvent(pLoop);
	}

	@Override
	public void notifyEvent(IONParams para) {
		if (para==null){
			System.out.println("param is null");
		}
		IONNativeInterface.notifyEvent(para);
	}

	@Override
	public void loadLib() {
		if(isLibload==false) {
			System.loadLibrary("xis_android_lib");
			isLibload = true;
		}
	}

}
