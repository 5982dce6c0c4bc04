/*
 * Turns touch input into event packs on the shared queue, shows and hides the soft keyboard
 * through a static handler, and forwards text edits and purchase results to the GL thread with
 * queueEvent. The renderer passed to setRenderer must be an IONRender, because text calls go to
 * it, and the text field set by setTextField receives the keyboard. Static fields keep the latest
 * viewer and its handler, so the static keyboard methods work without an instance, but only after
 * a viewer has been constructed.
 */
package com.talrotra;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetec.purchase.IabResult;
import com.gardetec.purchase.Inventory;
import com.gardetec.purchase.Products;
import com.gardetec.purchase.Purchase;
import com.gardetec.purchase.PurchaseHandler;

public class IONViewer extends GLSurfaceView
{
	// ------------虚拟键盘相关------------
	// 最后一次触屏事件
	private MotionEvent lastMotionEvent;
	private IONEditText mTextField;
	/**
	 * Set by setRenderer; getContentText and every text callback use it, so it must be set before
	 * any of them run.
	 */
	private IONRender mRenderer;

	// 存放键盘相关信息（输入框位置偏移）
	public static int __shift = 0;
	// 当前键盘类型，由setInputOption设置
	public static int __ime = 0;	
	// 数字键盘对应的键盘类型值
	private static int __ime_number = 1;

	// 输入框文本监听
	private static TextInputWraper textInputWraper;
	//主界面View
	public static IONViewer mainView;

	/**
	 * The open message carries the current native text in obj; the close message carries nothing.
	 */
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	// 定义处理接收的消息的方法
	private static Handler handler;

	public IONViewer(Context context)
	{
		super(context);

		// GLSurfaceView requires this to be set before setRenderer.
		this.setEGLContextClientVersion(2);
		// 使IONViewer获得焦点
		setFocusableInTouchMode(true);
		// 初始化文本监听
		textInputWraper = new TextInputWraper(this);

		// 处理接收的消息
		handler = new Handler()
		{
			// The handler is bound to the thread that built the viewer, so field and keyboard
			// changes happen there even when the static open and close methods are called from
			// another thread.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case HANDLER_OPEN_IME_KEYBOARD:
						// If the field cannot take focus, the open request is dropped and no
						// keyboard is shown.
						if (null != mTextField && mTextField.requestFocus())
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTextField
									.getLayoutParams();
							// Puts the field's bottom edge at __shift: with __shift 800 and a
							// field 60 pixels high, topMargin is 740. The cast needs the field to
							// sit in a RelativeLayout.
							params.topMargin = __shift - mTextField.getHeight();
							mTextField.setLayoutParams(params);

							// Detached while the text is cleared and refilled, so those changes do
							// not reach the listener as user edits.
							mTextField.removeTextChangedListener(textInputWraper);
							
							mTextField.setText("");
							
							/*
							 * 控制键盘事件类型
							 * __ime == __ime_number 表示为数字键盘，否则为文本键盘
							 */
							int type = (__ime == __ime_number ? EditorInfo.TYPE_CLASS_NUMBER : EditorInfo.TYPE_CLASS_TEXT);
							mTextField.setInputType(type);

							// The text read by openIMEKeyboard, appended so the cursor lands after
							// its last character.
							String text = (String)msg.obj;
							//append追加字符，使光标移到最后一表字符之后
							mTextField.append(text);
							//初始化文本监听(向监听中设置原来的文字)
							textInputWraper.setOriginText(text);
							mTextField.addTextChangedListener(textInputWraper);
							
							
							//获取InputMethodManager
							InputMethodManager imm = (InputMethodManager)mainView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							
							// No show request is sent if the input method is already active for
							// the main view.
							if (!imm.isActive(mainView))
							{
								imm.showSoftInput(mTextField, 0);
							}

							 Log.d("IONView", "showSoftInput");
						}
						break;
					case HANDLER_CLOSE_IME_KEYBOARD:
						if (null != mTextField)
						{
							//移除监听后setText不会触发监听，然后，清空内容
							mTextField.removeTextChangedListener(textInputWraper);
							InputMethodManager imm = (InputMethodManager)mainView
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
							mTextField.setText("");
							
							Log.d("IONView", "hideSoftInput");
							
						}
						break;
					default:
						break;
				}
			}
		};
		mainView = this;
	}

	/**
	 * 触屏事件响应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//Action设置为ACTION_DOWN时，getPointerCount返回1，cangeIndex为0
		//Action设置为ACTION_POINTER_DOWN时，getPointerCount，changeIndex根据按下得手势个数返回
		int pointerCount = event.getPointerCount();
		// Only used for down and up actions; move reads every pointer instead.
		int changeIndex = event.getActionIndex();
		// Masking removes the pointer-index bits, so both down actions and both up actions match
		// whichever finger changed.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			// （屏幕触摸）点被按下
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				float x = event.getX(changeIndex);
				float y = event.getY(changeIndex);
				IONParams pTouchStart = new IONParams();
				// Touch packs use type 1 for down, 0 for up and 2 for move; a down pack carries
				// zero for both start coordinates.
				setTouchParams(pTouchStart, 1, x, // 按下事件
						y, 0, 0);
				IONAppContext.getAppEventQueue().pushEvent(pTouchStart);
				// A copy is kept because the framework reuses the event object; up and move events
				// read their start points from it. The copy it replaces is recycled.
				if (null != lastMotionEvent)
				{
					lastMotionEvent.recycle();
				}
				lastMotionEvent = MotionEvent.obtain(event);
				break;

			// （点触摸）点被释放
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				float toX = event.getX(changeIndex);
				float toY = event.getY(changeIndex);
				// The start point is the previous event's position, not where the finger first
				// went down.
				// The pointer is found by id, since indices shift when another finger lifts.
				int lastIndex = lastMotionEvent.findPointerIndex(event.getPointerId(changeIndex));
				float fromX = lastMotionEvent.getX(lastIndex);
				float fromY = lastMotionEvent.getY(lastIndex);
				IONParams pTouchEnd = new IONParams();
				setTouchParams(pTouchEnd, 0, toX, // 释放事件
						toY, fromX, fromY);
				IONAppContext.getAppEventQueue().pushEvent(pTouchEnd);
				lastMotionEvent.recycle();
				// The snapshot is replaced even after the last finger lifts, so the next down
				// recycles it.
				lastMotionEvent = MotionEvent.obtain(event);
				break;

			// 移动手指，一般都是拖曳或手势时候产生
			// 在手指移动屏幕的过程中，将整个手指移动过程当做一次多点事件来进行处理
			case MotionEvent.ACTION_MOVE:
				// One pack holds all pointers: slot 2 is the count, and pointer i uses slots 4i+3
				// to 4i+6 as end x, end y, start x, start y; with two fingers the second pointer
				// fills slots 7 to 10.
				IONParams pTouch = new IONParams();
				pTouch.setInt(0, IONEventType.EVENT_TOUCH);
				pTouch.setInt(1, 2); // move事件
				pTouch.setInt(2, pointerCount);
				for (int i = 0; i < pointerCount; i++)
				{
					toX = event.getX(i);
					toY = event.getY(i);
					// Each move reports the step since the previous event, since start points come
					// from the last snapshot.
					lastIndex = lastMotionEvent.findPointerIndex(event.getPointerId(i));
					fromX = lastMotionEvent.getX(lastIndex);
					fromY = lastMotionEvent.getY(lastIndex);
					// Coordinates are truncated to int, so 12.9 becomes 12.
					pTouch.setInt(i * 4 + 3, (int) toX);
					pTouch.setInt(i * 4 + 4, (int) toY);
					pTouch.setInt(i * 4 + 5, (int) fromX);
					pTouch.setInt(i * 4 + 6, (int) fromY);
				}
				IONAppContext.getAppEventQueue().pushEvent(pTouch);
				lastMotionEvent.recycle();
				lastMotionEvent = MotionEvent.obtain(event);
				break;
		}
		// Every touch is consumed; actions not listed, such as ACTION_CANCEL, push nothing but
		// still return true.
		return true;
	}

	/**
	 * 触屏事件打包成相应格式
	 *
	 * @param pTouch
	 *            触屏事件数据
	 * @param type
	 *            触屏事件类型
	 * @param toX
	 *            到终点的x坐标
	 * @param toY
	 *            到终点的y坐标
	 * @param fromX
	 *            起点的x坐标
	 * @param fromY
	 *            起点的y坐标
	 */
	private void setTouchParams(IONParams pTouch, int type, float toX,
			float toY, float fromX, float fromY)
	{
		// Single-pointer layout: slot 0 event code, slot 1 touch type, slots 2 and 3 end point,
		// slots 4 and 5 start point, each truncated to int.
		pTouch.setInt(0, IONEventType.EVENT_TOUCH);
		pTouch.setInt(1, type);
		pTouch.setInt(2, (int) toX);
		pTouch.setInt(3, (int) toY);
		pTouch.setInt(4, (int) fromX);
		pTouch.setInt(5, (int) fromY);
	}

	@Override
	public void setRenderer(Renderer renderer)
	{
		// The cast throws ClassCastException for a renderer that is not an IONRender.
		mRenderer = (IONRender)renderer;
		super.setRenderer(mRenderer);
	}

	public TextView getTextField()
	{
		return mTextField;
	}

	/**
	 * 设置虚拟键盘输入框
	 *
	 * @param view
	 *            虚拟键盘输入框
	 */
	public void setTextField(IONEditText view)
	{
		// Wiring happens only when both the field and the listener exist; the listener is created
		// in the constructor, so a field set afterwards gets the editor-action listener and a
		// reference back to this viewer.
		mTextField = view;
		//为键盘设置Action事件（点击回车）监听
		if (mTextField != null && textInputWraper != null)
		{
			mTextField.setOnEditorActionListener(textInputWraper);
			mTextField.setMainView(this);
			// 请求view获取焦点
			requestFocus();
		}
	}

	// --------虚拟键盘相关---------

	/**
	 * 打开键盘
	 */
	public static void openIMEKeyboard()
	{
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		// 获得文本编辑框的文本内容
		String existText = mainView.getContentText();
		msg.obj = existText;
		handler.sendMessage(msg);
	}
	
	/**
	 * <p>
	 * 在这里设置键盘的原始位置和输入属性值
	 * </p>
	 * <p>
	 * 这里是初始化了软键盘差值与软键盘类型
	 * </p>
	 */
	public static void setInputOption(int shift, int ime)
	{
		// Only stores the values; they take effect at the next open message, where __shift places
		// the field and an __ime of 1 selects the number keyboard.
		__shift = shift;
		__ime = ime;
	}

	/**
	 * 
	 * Function:关闭键盘
	 */
	public static void closeIMEKeyboard()
	{
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		// Messages are handled in the order they were sent, so a close sent after an open is
		// handled after it.
		handler.sendMessage(msg);
	}
	
	// 获取文本内容
	private String getContentText()
	{
		// Calls native code on the caller's thread, unlike the edit methods below, which go
		// through queueEvent.
		return mRenderer.getContentText();
	}

	// 文本输入（写入）
	public void insertText(final String text)
	{
		// queueEvent runs the runnable on the GL thread, so native text edits happen on the same
		// thread as onDrawFrame.
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				mRenderer.handleInsertText(text);
			}
		});
	}


	// 文本替换
	public void replaceText(final String text)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				mRenderer.handleReplaceText(text);
			}
		});
	}

	
	
	/*
	 * 实时监听GLSurfaceView大小的改变
	 * */
	public void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		// Only logs; size changes reach native code through the renderer's onSurfaceChanged
		// instead.
		Log.d("tag", "onSizeChanged!");
	}

	// 字符删除
	public void deleteText(final int pos, final int len)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				// pos is passed unchanged as the what argument of handleDeleteText.
				mRenderer.handleDeleteText(pos, len);
			}
		});
	}

	// 键盘即将关闭
	public void inputboard_will_close()
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				mRenderer.handleInputBoardWillClose();
			}
		});
	}
	
	
	/**
	 * Each purchase callback moves to the GL thread before calling the matching static native
	 * handler in PurchaseHandler.
	 */
	public void purchase_init_finished(final int responsecode, final String responsetext)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				PurchaseHandler.nativeInitialFinished(responsecode, responsetext);
			}
		});
	}
	public void purchase_product_finished(final IabResult result, final Products products)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				// The result's response code and message are read when the runnable runs on the GL
				// thread, not when this method is called.
				PurchaseHandler.nativeProductFinished(result.getResponse(), result.getMessage(), products);
			}
		});
	}
	public void purchase_payment_finished(final IabResult result, final Purchase purchase)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				PurchaseHandler.nativePaymentFinished(result.getResponse(), result.getMessage(), purchase);
			}
		});
	}
	public void purchase_inventory_finished(final IabResult result, final Inventory inv)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				PurchaseHandler.nativeInventoryFinished(result.getResponse(), result.getMessage(), inv);
			}
		});
	}
	public void purchase_consume_finished(final IabResult result, final String productid, final String orderid, final String token)
	{
		queueEvent(new Runnable(){
			@Override
			public void run()
			{
				PurchaseHandler.nativeConsumeFinished(result.getResponse(), result.getMessage(), productid, orderid, token);
			}
		});
	}

}
