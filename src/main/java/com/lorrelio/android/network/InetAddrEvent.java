/*
 * Packs one host-name lookup result into numbered IONParams slots: slot 0 holds the event type,
 * slot 1 the name, slot 2 the address count (or -1 when the lookup failed), and slot i+3 the i-th
 * address.
 */
package com.lorrelio.android.network;

import com.talrotra.IONEventType;
import com.talrotra.IONParams;

import java.net.InetAddress;

public class InetAddrEvent extends IONParams 
{
	public InetAddrEvent(String name, InetAddress[] addrs) 
	{
		setInt(0, IONEventType.EVENT_DNSPARSE);
		setString(1, name);
		if (addrs == null) {
			setInt(2, -1);
		} else {
			setInt(2, addrs.length);
			for (int i=0; i<addrs.length; ++i) {
				byte[] ip = addrs[i].getAddress();
				if (ip == null || ip.length != 4) {
					continue;
				}
				int ip_c = 0;
				ip_c   |=   ((0xff&ip[0])<<24);
				ip_c   |=   ((0xff&ip[1])<<16);
				ip_c   |=   ((0xff&ip[2])<<8);
				ip_c   |=   ((0xff&ip[3])<<0);
				setInt(i+3, ip_c);
			}
		}
	}
};
