/*
 * Codes stored in slot 0 of every pack to pick how the queue and native code treat it.
 */
package com.talrotra;

public interface IONEventType {
	int EVENT_START		= 0;
	int EVENT_CLOSE		= 1;
	int EVENT_LOOP		= 2;
	int EVENT_KEY		= 3;
	int EVENT_TOUCH		= 4;
	int EVENT_ACCEL		= 5;
	int EVENT_RESIZE	= 6;
	int EVENT_PAUSE		= 7;
	int EVENT_RESUME	= 8;
	int EVENT_DNSPARSE	= 16;
}
