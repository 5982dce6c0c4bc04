/*
 * Hosts a native rendering view and starts it in two hops across threads. Construction starts a
 * background HandlerThread, and onCreate shows a spinner and posts HANDLE_INIT_BEGIN to it. That
 * thread resolves the APK path and a data directory for IONAssetsManager, dismisses the spinner
 * and posts HANDLE_INIT_END back to viewHandler. viewHandler then builds the layout, installs the
 * viewer and starts the purchase handler. Lifecycle changes and key presses are pushed as
 * IONParams events onto the shared app event queue, and the static fields hold the latest
 * instance, viewer and renderer.
 */
package com.gardetec.otw.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gardetec.Global;
import com.gardetec.purchase.PurchaseHandler;
import com.talrotra.IONAppContext;
import com.talrotra.IONAssetsManager;
import com.talrotra.IONEditText;
import com.talrotra.IONEventType;
import com.talrotra.IONParams;
import com.talrotra.IONRender;
import com.talrotra.IONViewer;
import com.lorrelio.android.remotelogger.DetailLogger;
import com.lorrelio.android.remotelogger.RemoteLogger;

public class MainActivity extends Activity {
	/**
	 * Created only when HANDLE_INIT_END is handled, so it stays null until the background init has
	 * finished.
	 */
	private static IONViewer viewer = null;
	private static IONRender render = null;
	/**
	 * Set in the constructor, so it names the most recently constructed instance; both handlers
	 * reach the activity through it.
	 */
	private static MainActivity mcurrentActivity = null;
	
	/**
	 * BEGIN is sent to the init thread, and END is sent back from it to viewHandler.
	 */
	private static final int HANDLE_INIT_BEGIN = 1;
	private static final int HANDLE_INIT_END = 2;
	
    public Handler minitHandler;
    private HandlerThread minitHandlerThread;
    public ProgressDialog mpDialog;
    public Handler viewHandler; //Handler for create main view
    
    private RelativeLayout framelayout = null;
    
    public MainActivity() {
        mcurrentActivity = this;
        Global.setCurrentActivity(this);
        // The thread is started here so a looper exists for the Handler below;
        // HandlerThread.getLooper waits until the thread has prepared it.
        minitHandlerThread = new InitHandlerThread("backthread");
        minitHandlerThread.start();
        // The thread is also its own Callback, so HANDLE_INIT_BEGIN is handled by
        // InitHandlerThread.handleMessage on that thread.
        minitHandler = new Handler(minitHandlerThread.getLooper(), (Callback) minitHandlerThread);
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread where Android builds activities, so the view work below runs on the UI
        // thread.
        viewHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg)
        	{
        		switch(msg.what)
        		{
        			case HANDLE_INIT_END:
        				RelativeLayout.LayoutParams framelayout_params =
        						new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        				framelayout = new RelativeLayout(mcurrentActivity);
        				framelayout.setLayoutParams(framelayout_params);
        				
        				RelativeLayout.LayoutParams edittext_layout_params =
        						new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        				// The edit text is added to the layout before the viewer, so it is drawn
        				// underneath it; the viewer gets its reference through setTextField.
        				IONEditText edittext = new IONEditText(mcurrentActivity);
        				edittext.setLayoutParams(edittext_layout_params);
        				
        				viewer = new IONViewer(mcurrentActivity);
        				render = new IONRender();
        				viewer.setRenderer(render);
        				viewer.setTextField(edittext);
        				
        				framelayout.addView(edittext);
        				framelayout.addView(viewer);
        				
        				mcurrentActivity.setContentView(framelayout);
        				viewer.setFocusable(true);
        				
        				// Purchase setup starts only after the view exists; create must come
        				// before initial, which returns -1 when there is no instance.
        				PurchaseHandler.create(mcurrentActivity);
        				PurchaseHandler.enableDebugLogging();
        				PurchaseHandler.initial();
        				DetailLogger.sendLog("Activity Initial Comlplete");
        				break;
        		}
        	}
        };
        
    }
    
    static {
        // Runs once when the class is loaded, so the native library is loaded before any instance
        // or handler uses it.
        IONAppContext.getEventNotifier().loadLib();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcurrentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		// requestWindowFeature must come before any content is set, and here content is set only
		// later, when HANDLE_INIT_END arrives.
		mcurrentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // The dialog is built before the init message is sent, because the init thread dismisses
        // it once the native environment is set.
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(getResourceString(R.string.startMessage));
        mpDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while init runs.
        mpDialog.setCancelable(false);
        mpDialog.show();

        RemoteLogger.set_activity(this);
        RemoteLogger.set_attr_default();
        // The system property remotelogger.url points the logger at another server.
        RemoteLogger.set_url_default(System.getProperty("remotelogger.url", "http://203.0.113.91:9086"));
        
        // Hands the slow setup to the background thread so onCreate returns without waiting for
        // it.
        Message msg = new Message();
        msg.what = HANDLE_INIT_BEGIN;
        minitHandler.sendMessage(msg);
        
        DetailLogger.sendLog("Activity onCreate");
	}
    
    private String getResourceString(int id) {
        Resources res = getBaseContext().getResources();
        return res.getString(id);
    }

    @Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including each start that follows onRestart.
		IONAssetsManager.SetLuaEnvironment("/resource/start.xxx", "");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		// The event type goes in slot 0 and is queued before super.onResume; onPause does the same
		// with EVENT_PAUSE.
		IONParams params = new IONParams();
		params.setInt(0, IONEventType.EVENT_RESUME);
		IONAppContext.getAppEventQueue().pushEvent(params);
		super.onResume();
	}

	@Override
	protected void onPause() {
		IONParams params = new IONParams();
		params.setInt(0, IONEventType.EVENT_PAUSE);
		IONAppContext.getAppEventQueue().pushEvent(params);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Each instance starts its own init thread, so it is quit with the instance.
		minitHandlerThread.quit();
		// Quitting the thread stops its looper, so a BEGIN message still queued for this instance
		// is not handled.
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that arrives during a payment request is handed to the purchase flow; any
        // other result gets the default handling.
        if (!PurchaseHandler.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the purchase flow, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result_setting = true;
		
		switch (keyCode) {
		// The dialog is shown and the key still goes to super, whose return value becomes the
		// result; the positive button ends the process with System.exit(0).
		case KeyEvent.KEYCODE_BACK:
		    {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                dlgBuilder.setTitle(getResourceString(R.string.app_name));
                dlgBuilder.setMessage(getResourceString(R.string.message_exit));
                dlgBuilder.setPositiveButton(getResourceString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                dlgBuilder.setNegativeButton(getResourceString(R.string.cancle), null);
                AlertDialog quitDlg = dlgBuilder.create();
                quitDlg.show();
		    }
		    result_setting= super.onKeyDown(keyCode, event);
			break;
		// Starts the home screen as a new task, then also passes the key to super.
		case KeyEvent.KEYCODE_HOME:
		    {
	            Intent i = new Intent(Intent.ACTION_MAIN);  
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            i.addCategory(Intent.CATEGORY_HOME);  
	            startActivity(i);
		    }
			result_setting = super.onKeyDown(keyCode, event);
			break;
		// Volume keys get only the default handling so the system can change the volume; they are
		// not sent to the engine.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			result_setting = super.onKeyDown(keyCode, event);
			break;
		// Any other key goes to the engine as EVENT_KEY with its key code and 1 for pressed, and
		// true is returned, consuming it.
		default:
            IONParams params = new IONParams();
            params.setInt(0, IONEventType.EVENT_KEY);
            params.setInt(1, keyCode);
            params.setInt(2, 1);
            IONAppContext.getAppEventQueue().pushEvent(params);			
			break;
		}
		
		return result_setting;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every release, including back, home and volume keys, is sent with 0 for released and
		// reported as consumed; there is no per-key choice as in onKeyDown.
		IONParams params = new IONParams();
		params.setInt(0, IONEventType.EVENT_KEY);
		params.setInt(1, keyCode);
		params.setInt(2, 0);
		IONAppContext.getAppEventQueue().pushEvent(params);
		
		return true;
	}
	
	
    /**
     * Runs on its own looper; only HANDLE_INIT_BEGIN does work, and other codes are ignored but
     * still reported as handled.
     */
    private class InitHandlerThread extends HandlerThread implements Callback
    {

        public InitHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case HANDLE_INIT_BEGIN:
                // Storage paths are set before the viewer is built, because END is posted only
                // after this returns.
                SetNativeEnvironment();
                mpDialog.dismiss();
                
                Message msg_viewer = new Message();
                msg_viewer.what = HANDLE_INIT_END;
                // Posted through the static current activity, so the view is built by whichever
                // instance is current when init finishes.
                mcurrentActivity.viewHandler.sendMessage(msg_viewer);
                break;
            default:
                break;
            }
            return true;
        }
    
    }
    
	/**
	 * Runs on the init thread. A missing package entry is rethrown as a RuntimeException, which
	 * stops the BEGIN handling before the dialog is dismissed or END is posted.
	 */
	public void SetNativeEnvironment() {
		// Get apk package path
        String packageName = this.getApplication().getPackageName();
        PackageManager packageManager = this.getApplication().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	throw new RuntimeException("Unable to locate apk location!");
        } 
        String apkPath = applicationInfo.sourceDir;
        Log.i("apkPath", apkPath);
        
        //Get SD Card status
        boolean isSDCardUseable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i("sd status check", isSDCardUseable ? "SDCard available!" : "SDCard unavailable!");

        String appDataPath;
        // A mounted external store selects the app's external files directory, otherwise the
        // internal files directory is used; the mounted flag is passed on as well.
        if(isSDCardUseable) { 
        	appDataPath = this.getExternalFilesDir(null).getAbsolutePath();
        } else { 
        	appDataPath = this.getFilesDir().getAbsolutePath(); 
        } 
        Log.i("app resource path", appDataPath);
        
        // Hands the storage choice, the APK path and the data directory to the asset manager in
        // one call.
        IONAssetsManager.SetAssetsEnvironment(isSDCardUseable, apkPath, appDataPath);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
}
