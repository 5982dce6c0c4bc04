/*
 * An EditText that takes soft-keyboard input and, when Back is pressed, gives focus back to the
 * viewer stored by setMainView.
 */
package com.talrotra;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

//虚拟键盘相关
public class IONEditText extends EditText
{	
	private IONViewer mView;
	
	public IONEditText(Context context)
	{
		super(context);
	}

	public IONEditText(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IONEditText(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called before a Back key reaches onKeyDown, which calls requestFocus on this
	 * reference.
	 */
	public void setMainView(IONViewer glSurfaceView)
	{
		mView = glSurfaceView;
	}

	/**
	 * 返回键: 返回键时，将当前界面聚焦
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		Log.d("onKeyDown", "keyCode:" + keyCode);
		/*
		 * 弹出虚拟键盘时按下返回键时，使此界面获得焦点
		 * 
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			mView.requestFocus();
		}
		// The default handling runs first, but true is returned for every key whatever super
		// returned.
		return true;
	};

}
