/*
 * Resolves a host name off the caller's thread and reports the outcome as an InetAddrEvent on the
 * app event queue, with a null address list when the name cannot be resolved.
 */
package com.lorrelio.android.network;

import com.talrotra.IONAppContext;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Network extends Thread 
{
	private String name = null;	
	public Network(String name) 
	{		
		this.name = name;
	}
	
	/**
	 * Returns at once; each call starts its own thread, and the result arrives later through the
	 * event queue.
	 */
	static public void get_ip_by_name(String name) 
	{
		Network th = new Network(name);
		th.start();
	}
		
	public void run()
	{
		try {
			InetAddress[] addrs = InetAddress.getAllByName(name);
			for (int i=0; i<addrs.length; ++i) {
				System.out.println("host parse result:"+addrs[i].getHostAddress());
			}
			
			IONAppContext.getAppEventQueue().pushEvent(new InetAddrEvent(name, addrs));
			
		} catch (UnknownHostException e) {
			System.out.println("get ip by name fail, dns:"+name);
			e.printStackTrace();
			
			IONAppContext.getAppEventQueue().pushEvent(new InetAddrEvent(name, null));
		}
	}
};
