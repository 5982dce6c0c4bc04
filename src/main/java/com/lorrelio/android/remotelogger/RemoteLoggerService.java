/*
 * Background uploader that POSTs queued payloads over HTTP. onStart turns each intent into a task
 * on a concurrent queue and wakes one worker thread started in onCreate. The worker keeps the head
 * task in place until a 200 response, retrying failures and dropping a task after too many
 * attempts. A terminate task, queued by a terminate intent or by onDestroy, ends the worker once
 * it reaches the head.
 */
package com.lorrelio.android.remotelogger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPOutputStream;

public class RemoteLoggerService extends Service 
{
	// compress type
	public static final int COMPRESS_NONE = 0;
	public static final int COMPRESS_ZIP = 1;
	
	// data type
	public static final int DATATYPE_NONE = 0;
	public static final int DATATYPE_TEXT = 1;
	public static final int DATATYPE_DATA = 2;
	public static final int DATATYPE_TERMINATE = -1;
	
	/**
	 * The no-argument constructor builds the terminate sentinel used by onDestroy.
	 */
	private class logtask
	{
		public logtask()
		{
			this.contenttype = DATATYPE_NONE;
			this.compress = COMPRESS_NONE;
			this.url = null;
			this.dat = null;
			this.terminate = true;
			this.sendcount = 0;
		}
		
		public logtask(int contenttype, int compress, String _url, byte[] _dat)
		{
			this.contenttype = contenttype;
			this.compress = compress;
			this.url = _url;
			this.dat = _dat;
			this.terminate = (this.contenttype == DATATYPE_TERMINATE);
			this.sendcount = 0;
		}
		
		public int contenttype;
		public int compress;
		public String url;
		public byte[] dat;
		public boolean terminate;
		private int sendcount;
		
		public int get_sendcount()
		{
			return this.sendcount;
		}
		public void inc_sendcount()
		{
			this.sendcount++;
		}
	};
	
	/**
	 * Shared between onStart on the main thread and the worker; tasks are handled strictly in
	 * arrival order.
	 */
	private ConcurrentLinkedQueue<logtask> loggers = new ConcurrentLinkedQueue<logtask>();
	private execute _execute = null;
	/**
	 * Monitor the worker waits on and onStart notifies.
	 */
	private Boolean _lock = false;
	
	private class execute extends Thread 
	{
		public void run()
		{
			while (true) {				
				// Peek rather than poll, so a failed task stays at the head and is retried next
				// pass.
				logtask task = loggers.peek();
				
				// waiting task
				try {
					synchronized (_lock) {
						while (task == null) {
							// The 20 s timeout re-checks the queue even if a notify was missed.
							_lock.wait(20000);
							task = loggers.peek();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}					
					
					continue;
				}
				
				if (task.terminate) {
					// The sentinel is left in the queue; the thread simply exits.
					break;
				}
				
				// overtime retry send
				if (task.get_sendcount() > 5) {
					loggers.poll();
					continue;
				}
				
				// send
				HttpURLConnection urlconn = null;
				try {
					URL url = new URL(task.url);
					urlconn = (HttpURLConnection) url.openConnection();
					urlconn.setDoInput(true);
					urlconn.setDoOutput(true);
					urlconn.setRequestMethod("POST");
					urlconn.setUseCaches(false);
					urlconn.setRequestProperty("Content-Type", "application/octet-stream");
					
					if (task.contenttype == DATATYPE_TEXT) {
						urlconn.setRequestProperty("charset", "utf-8");
						// Overrides the octet-stream type set just above.
						urlconn.setRequestProperty("Content-Type", "text/plain");	
					}
					
					if (task.compress == COMPRESS_ZIP) {
						urlconn.setRequestProperty("compress", "zip");
					}	
					
					OutputStream out = urlconn.getOutputStream();
					if (task.compress == COMPRESS_ZIP) {
						GZIPOutputStream gzip = new GZIPOutputStream(out);
						gzip.write(task.dat);
						// Closing the gzip stream writes the gzip trailer and also closes out.
						gzip.close();
					} else {
						out.write(task.dat);	
					}
					out.close();
					
					urlconn.connect();
					// Only 200 counts as delivered; any other status retries at once, without the
					// 10 s pause used after exceptions.
					if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						loggers.poll(); // result, delete current task
					} else {
						task.inc_sendcount();
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					
					// on an exception or network error, wait and count the attempt; the task is dropped once sendcount > 5
					try {
						Thread.sleep(10000);
					} catch (Exception e) {}
					task.inc_sendcount();
				} finally {
					// Releases the connection and its streams, whether the send succeeded or not.
					if (urlconn != null) {
						urlconn.disconnect();
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; the service is only driven through startService.
		return null;
	}
	
	@Override
	public void onCreate() 
	{	
		Log.d("remote logger", "remote logger service create >>>>>>");
		
		this._execute = new execute();
		this._execute.start();
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		Log.d("remote logger", "remote logger service destroy <<<<<<<<");
		
		// Queued behind pending tasks, so those are still sent before the worker stops.
		logtask task = new logtask();
		loggers.add(task);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{		
		// A sticky restart after the process was killed delivers no intent.
		if (intent == null) {
			return;
		}
		String url = intent.getStringExtra("url");
		byte[] dat = intent.getByteArrayExtra("dat");
		int contenttype = intent.getIntExtra("contenttype", DATATYPE_NONE);
		int compress = intent.getIntExtra("compress", COMPRESS_NONE);
		// a terminate request carries no data
		if (contenttype == DATATYPE_NONE || (contenttype != DATATYPE_TERMINATE && (dat == null || dat.length == 0))) {
			return;
		}
		
		loggers.add( new logtask(contenttype, compress, url, dat));
		
		synchronized (_lock) {
			// Wakes the worker if it is waiting on an empty queue.
			_lock.notify();
		}
	}
};
