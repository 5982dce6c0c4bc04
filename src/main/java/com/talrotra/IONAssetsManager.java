/*
 * Passes asset-path and Lua settings unchanged to native code: each public static wrapper calls
 * its private native method, so the native library must already be loaded first.
 */
package com.talrotra;

public class IONAssetsManager {
	

	public static void SetAssetsEnvironment(boolean isSdcardValid, String assetRootPath, String sdcardPath){

		nativeInitAssetsEnvironment(isSdcardValid, assetRootPath, sdcardPath);
	}
	public static void SetLuaEnvironment(String xisName, String initFunction){
		nativeInitLuaEnvironment(xisName, initFunction);
	}
	private static native void nativeInitAssetsEnvironment(boolean isSdcardValid, String assetRootPath, String sdcardPath);
	private static native void nativeInitLuaEnvironment(String xisName, String initFunction);
}
