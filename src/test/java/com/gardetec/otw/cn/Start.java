package com.gardetec.otw.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gardetec.purchase.PurchaseHandler;
import com.talrotra.IONRender;
import com.talrotra.IONViewer;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric and does Android's part: the launcher intent, the init thread,
 * the main looper, and the GL thread's surface and frames, which Robolectric does not give.
 * Run it with `mvn -q test -Dtest=Start`; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** A GL10 that does nothing. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

    /** Starts MainActivity from the launcher intent and lets its init finish. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws Exception {
        // Each launch stands for a new process: the purchase state an earlier launch left is
        // released, and its handlers are finalized now rather than during this launch.
        PurchaseHandler.release();
        System.gc();
        System.runFinalization();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
        await(controller.get().minitHandler::post);
        shadowOf(Looper.getMainLooper()).idle();
        glThread();
        return controller;
    }

    /** Waits until the GL thread has run every event queued before. */
    public static void glThread() throws Exception {
        await(IONViewer.mainView::queueEvent);
    }

    private static void await(Consumer<Runnable> poster) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        poster.accept(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("thread did not run");
        }
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = launch();
        IONViewer.mainView.queueEvent(() -> {
            render().onSurfaceChanged(GL, 1136, 640);
            for (int i = 0; i < 3; i++) {
                render().onDrawFrame(GL);
            }
        });
        glThread();
        System.out.println("Screen of " + controller.get().getClass().getName() + ":");
        print(controller.get().getWindow().getDecorView(), "  ");
        Dialog spinner = ShadowDialog.getLatestDialog();
        System.out.println("Spinner showing: " + (spinner != null && spinner.isShowing()));
        controller.pause().stop().destroy();
    }

    /** The renderer that MainActivity gave the viewer. */
    public static IONRender render() {
        return ReflectionHelpers.getField(IONViewer.mainView, "mRenderer");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.isFocused() ? " focused" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
