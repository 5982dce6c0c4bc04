package com.talrotra;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

//输入框文本监听：把用户的编辑交给引擎
public class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener
{
	private IONViewer mainView;
	// 引擎已知的文本
	private String originText = "";

	public TextInputWraper(IONViewer view)
	{
		mainView = view;
	}

	public void setOriginText(String text)
	{
		originText = text;
	}

	/**
	 * Text added at the end goes as an insert, text taken off the end as a delete from where the
	 * text now ends, and any other change replaces the whole text.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		String text = s.toString();
		if (text.length() > originText.length() && text.startsWith(originText))
		{
			mainView.insertText(text.substring(originText.length()));
		}
		else if (text.length() < originText.length() && originText.startsWith(text))
		{
			mainView.deleteText(text.length(), originText.length() - text.length());
		}
		else if (!text.equals(originText))
		{
			mainView.replaceText(text);
		}
		originText = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	// 完成或回车：通知引擎并关闭键盘
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			mainView.inputboard_will_close();
			IONViewer.closeIMEKeyboard();
			return true;
		}
		return false;
	}
}
