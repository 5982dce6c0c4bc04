/*
 * Robolectric tests drive the remote logger against a local HTTP server and check each post it
 * receives. Before each test, the server starts and its address goes into the "remotelogger.url"
 * system property before the app launches and the service is created. The app's start requests
 * wait in Robolectric's started-service list until deliver() hands them to the service. So a test
 * makes its send calls first, then delivers them, then reads one summary per post from the queue.
 * After each test, the close request is delivered and the worker thread is joined before the
 * server stops.
 */
package com.lorrelio.android.remotelogger;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardetec.Global;
import com.gardetec.otw.cn.Start;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    private static final int NONE = RemoteLoggerService.COMPRESS_NONE;
    private static final int ZIP = RemoteLoggerService.COMPRESS_ZIP;

    /** Each post as "content type[ gzip]: body"; a body starting with "fail" is answered 500. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String url;
    private ServiceController<RemoteLoggerService> service;
    private int startId = 0;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean gzip = "zip".equals(exchange.getRequestHeaders().getFirst("compress"));
            String text = new String(gzip ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body, UTF_8);
            // Length -1 sends headers only, with no response body.
            exchange.sendResponseHeaders(text.startsWith("fail") ? 500 : 200, -1);
            exchange.close();
            // The summary is queued only after the exchange is closed, so the service already has
            // its answer when the test sees the post.
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + (gzip ? " gzip: " : ": ") + text);
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("remotelogger.url", url);
        Start.launch();
        service = Robolectric.buildService(RemoteLoggerService.class).create();
    }

    @After
    public void stopWorkerAndServer() throws Exception {
        // The close call only starts an intent; deliver() passes it to the service so that the
        // worker can end within the join's 30 seconds.
        RemoteLogger.close_remote_logger();
        deliver();
        worker().join(30000);
        server.stop(0);
    }

    /** Android's part: hands every intent the app started to the service. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each start command gets the next id, so ids stay distinct across a test.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private Thread worker() {
        // Reads the service's private worker thread by reflection.
        return ReflectionHelpers.getField(service.get(), "_execute");
    }

    private String next() throws InterruptedException {
        // Returns null once 30 seconds pass with no post, so a missing post fails an assertion
        // instead of hanging the test.
        return received.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void startLogsCarryTheDeviceAttributes() throws Exception {
        deliver();
        String log = next();
        assertTrue(log, log.startsWith("text/plain: os=android\n"));
        assertTrue(log, log.contains("\npackname=com.gardetec.otw.cn\n"));
        assertTrue(log, log.contains("\ndevice.model="));
        assertTrue(log, log.endsWith("\nActivity onCreate"));
        // The second start log ends with the text exactly as the app spells it.
        assertTrue(next().endsWith("\nActivity Initial Comlplete"));
    }

    @Test
    public void everySendMethodPostsInOrder() throws Exception {
        // The start intents are discarded undelivered, so they never reach the server and only
        // this test's posts arrive.
        dropStartLogs();
        assertTrue(RemoteLogger.send_remote_logger(NONE, "one"));
        assertTrue(RemoteLogger.send_remote_logger(ZIP, "two", url));
        assertTrue(RemoteLogger.send_remote_data(NONE, "three".getBytes(UTF_8), url));
        assertTrue(RemoteLogger.send_remote_data(ZIP, "four".getBytes(UTF_8)));
        assertTrue(RemoteLogger.send_remote_logger(NONE, RemoteLoggerService.DATATYPE_TEXT, "five".getBytes(UTF_8), url));
        assertTrue(RemoteLogger.send_remote_logger(ZIP, RemoteLoggerService.DATATYPE_DATA, "six".getBytes(UTF_8)));
        deliver();

        // A text type gives text/plain and a data send gives application/octet-stream, while ZIP
        // adds gzip, with posts in call order.
        assertEquals("text/plain: one", next());
        assertEquals("text/plain gzip: two", next());
        assertEquals("application/octet-stream: three", next());
        assertEquals("application/octet-stream gzip: four", next());
        assertEquals("text/plain: five", next());
        assertEquals("application/octet-stream gzip: six", next());
    }

    @Test
    public void emptyUnaddressedOrUntypedRequestsAreRefused() {
        dropStartLogs();
        assertFalse(RemoteLogger.send_remote_logger(NONE, ""));
        assertFalse(RemoteLogger.send_remote_logger(NONE, "log", null));
        assertFalse(RemoteLogger.send_remote_data(NONE, new byte[0], url));
        assertFalse(RemoteLogger.send_remote_logger(NONE, RemoteLoggerService.DATATYPE_NONE, "log".getBytes(UTF_8)));
        // None of the four refused calls started the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // With no activity set, close is refused; the activity is then put back so the teardown's
        // close can work.
        RemoteLogger.set_activity(null);
        assertFalse(RemoteLogger.close_remote_logger());
        RemoteLogger.set_activity(Global.getCurrentActivity());
        // A sticky restart delivers no intent.
        service.get().onStartCommand(null, 0, ++startId);
    }

    @Test
    public void aFailingTaskIsTriedSixTimesThenDropped() throws Exception {
        dropStartLogs();
        RemoteLogger.send_remote_logger(NONE, "fail");
        RemoteLogger.send_remote_logger(NONE, "next");
        deliver();

        // The server answers 500 to a "fail" body, and the worker posts it six times before
        // dropping it; "next" is posted only after that.
        for (int i = 0; i < 6; i++) {
            assertEquals("text/plain: fail", next());
        }
        assertEquals("text/plain: next", next());
    }

    @Test
    public void closeStopsTheWorkerAfterTheTasksBeforeIt() throws Exception {
        dropStartLogs();
        RemoteLogger.send_remote_logger(NONE, "before");
        RemoteLogger.close_remote_logger();
        RemoteLogger.send_remote_logger(NONE, "after");
        deliver();

        assertEquals("text/plain: before", next());
        worker().join(30000);
        assertFalse(worker().isAlive());
        // The "after" request reaches the service once the worker has ended and is never posted,
        // so the queue stays empty.
        assertNull(received.poll());
    }

    /** Drops the start logs the app sent. */
    private void dropStartLogs() {
        // Each call removes one started intent, so the empty loop drains them all.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }
}
