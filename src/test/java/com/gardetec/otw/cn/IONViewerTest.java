/*
 * Checks that the viewer turns touches and keyboard edits into what the engine gets. The touch
 * test reads the queued events: each starts with 4, then 1 for a finger down, 2 for a move
 * followed by the pointer count, or 0 for a finger up. The coordinates follow. The keyboard test
 * edits the text field and waits for the GL thread before reading the renderer's text.
 */
package com.gardetec.otw.cn;

import static com.gardetec.otw.cn.Events.drain;
import static com.gardetec.otw.cn.Events.ints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrotra.IONParams;
import com.talrotra.IONViewer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IONViewerTest {

    /** A touch with one pointer per x, y pair, ids counting up from firstId. */
    private static MotionEvent touch(int action, int firstId, float... xy) {
        // One pointer per x, y pair; a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index sits in the action's upper bits, which is why the callers shift 1 by
        // ACTION_POINTER_INDEX_SHIFT to name the second pointer.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesBecomeTouchEvents() throws Exception {
        Start.launch();
        IONViewer viewer = IONViewer.mainView;
        drain();

        viewer.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 30, 40));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 15, 25, 35, 45));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 15, 25, 36, 46));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 16, 26));

        List<IONParams> events = drain();
        // A down gives the point and then 0, 0, since the finger has no earlier point.
        assertArrayEquals(new int[] { 4, 1, 10, 20, 0, 0 }, ints(events.get(0), 6));
        assertArrayEquals(new int[] { 4, 1, 30, 40, 0, 0 }, ints(events.get(1), 6));
        // Eleven ints: 4, 2, count 2, then for each pointer its new point and the point it had
        // before, so 15,25 follows from 10,20 and 35,45 from 30,40.
        assertArrayEquals(new int[] { 4, 2, 2, 15, 25, 10, 20, 35, 45, 30, 40 }, ints(events.get(2), 11));
        // Pointer 1 lifts at 36,46 after moving to 35,45.
        assertArrayEquals(new int[] { 4, 0, 36, 46, 35, 45 }, ints(events.get(3), 6));
        assertArrayEquals(new int[] { 4, 0, 16, 26, 15, 25 }, ints(events.get(4), 6));
        // Five touches give exactly five events.
        assertEquals(5, events.size());

        // The first finger lifts; the one left keeps its own start points.
        viewer.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 30, 40));
        // Without an index shift, ACTION_POINTER_UP lifts pointer index 0, which is id 0, at
        // 11,21.
        viewer.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 11, 21, 30, 40));
        // From here only id 1 is down, now at index 0.
        viewer.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 35, 45));
        viewer.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 36, 46));
        events = drain();
        assertArrayEquals(new int[] { 4, 0, 11, 21, 10, 20 }, ints(events.get(2), 6));
        // Pointer 1 is paired with its own earlier point 30,40, not id 0's, so pointers are
        // followed by id rather than by index.
        assertArrayEquals(new int[] { 4, 2, 1, 35, 45, 30, 40 }, ints(events.get(3), 7));
        assertArrayEquals(new int[] { 4, 0, 36, 46, 35, 45 }, ints(events.get(4), 6));
    }

    @Test
    public void keyboardEditsReachTheEngineAndClose() throws Exception {
        Start.launch();
        IONViewer viewer = IONViewer.mainView;
        // The GL thread is waited on so this text is handled before the keyboard opens; the field
        // then shows "12".
        viewer.replaceText("12");
        Start.glThread();

        // After opening, the field takes a number input type and a top margin of 600 minus its
        // height, so its bottom edge sits at 600.
        IONViewer.setInputOption(600, 1);
        IONViewer.openIMEKeyboard();
        // The opening only shows once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) viewer.getTextField();
        assertEquals("12", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        assertEquals(600 - field.getHeight(), ((RelativeLayout.LayoutParams) field.getLayoutParams()).topMargin);
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Edits traced: "12" becomes "12345", an insert of "345". Deleting 3 to 5 leaves "123", a
        // delete at 3 of 2 chars. Replacing the first char gives "923", neither a prefix nor an
        // extension, so the whole text is replaced.
        field.append("345");
        field.getText().delete(3, 5);
        field.getText().replace(0, 1, "9");
        Start.glThread();
        assertEquals("923", field.getText().toString());
        assertEquals("923", Start.render().getContentText());

        // Done closes the board: once the looper runs, the field is empty and the soft keyboard
        // hidden.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", field.getText().toString());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        field.requestFocus();
        // Back on the field hands focus to the viewer.
        field.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFocused());
    }
}
