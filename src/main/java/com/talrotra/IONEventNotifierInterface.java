package com.talrotra;

/**
 * Contract for loading the native library and sending start, loop and queued event packs.
 */
public interface IONEventNotifierInterface {
	abstract public void loadLib();
	abstract public void notifyStart(int w, int h);
	abstract public void notifyLoop();
	abstract public void notifyEvent(IONParams para);
}
