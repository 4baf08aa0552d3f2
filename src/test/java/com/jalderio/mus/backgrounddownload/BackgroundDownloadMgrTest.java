package com.jalderio.mus.backgrounddownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Drives BackgroundDownloadMgr as Unity does, against files served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadMgrTest {
    /**
     * Codes as returned by UnityBackgroundDownloadGetStatus; the tests expect 0 for a name that
     * was never added, is still queued or was destroyed.
     */
    private static final int DOWNLOADING = 1, PAUSE = 2, DONE = 3, FAILED = 4;

    /**
     * Keyed by path name without the slash; concurrent because handler threads read it while the
     * test thread adds files.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * One "name range" entry per request, e.g. "a null" for a first full fetch and "a
     * bytes=65536-" for a resumed one.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void setUp() throws Exception {
        restartApp();
        UnityPlayer.sentMessages.clear();
        dir = new File(UnityPlayer.currentActivity.getFilesDir(), "res");
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool lets a slow, throttled response and a new request, such as a resume, be
        // served at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for exchanges still open, such as a
        // throttled download.
        server.stop(0);
    }

    @Test
    public void downloadsTwoFilesInTurnWithProgressSpeedAndSpeedLimit() throws Exception {
        init();
        add("a", 150_000);
        add("b", 30_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadSetSpeedLimit(50_000);
        // With a 50,000 limit, a is downloaded first while b waits at status 0.
        assertTrue(BackgroundDownloadMgr.UnityBackgroundDownloadStart());

        await(() -> BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a") > 40_000);
        assertEquals(DOWNLOADING, status("a"));
        float progress = BackgroundDownloadMgr.UnityBackgroundDownloadGetProgress(base + "a");
        assertTrue(progress > 0 && progress < 1);
        int speed = BackgroundDownloadMgr.UnityBackgroundDownloadGetSpeed();
        // The 75,000 bound leaves half the limit again as slack for the speed measurement.
        assertTrue("speed " + speed, speed > 0 && speed <= 75_000);
        assertEquals(0, status("b"));

        // Lifting the limit rebuilds the request, which goes on from where it was.
        long t0 = System.nanoTime();
        BackgroundDownloadMgr.UnityBackgroundDownloadSetSpeedLimit(0);
        await(() -> status("a") == DONE && status("b") == DONE);
        // Finishing within 1.5 s shows the limit is gone: even 100,000 bytes left would take 2 s
        // at 50,000 bytes a second.
        assertTrue((System.nanoTime() - t0) / 1_000_000 < 1500);
        // The second request must start at a nonzero offset, so the rebuilt request went on rather
        // than starting over.
        assertTrue(ranges.toString(), ranges.get(1).matches("a bytes=[1-9]\\d*-"));
        assertContent("a");
        assertContent("b");
        assertEquals(1f, BackgroundDownloadMgr.UnityBackgroundDownloadGetProgress(base + "b"), 0f);
        assertFalse(BackgroundDownloadMgr.UnityBackgroundDownloadGetState());
    }

    @Test
    public void pauseNetworkLossAndRestartEachGoOnFromWhereTheyStopped() throws Exception {
        init();
        add("a", 160_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadSetSpeedLimit(40_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadStart();
        await(() -> BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a") > 0);

        // Pause(false) is expected to return false in this state.
        assertFalse(BackgroundDownloadMgr.UnityBackgroundDownloadPause(false));
        await(() -> status("a") == PAUSE);
        long size = BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a");
        // No bytes may arrive while paused: after 300 ms the size must be unchanged.
        idleFor(300);
        assertEquals(size, BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a"));
        assertTrue(BackgroundDownloadMgr.UnityBackgroundDownloadResume());
        await(() -> BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a") > size);

        // The network goes away and comes back.
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the loss.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network plus the connectivity broadcast plays a lost connection, which
        // must pause the download.
        UnityPlayer.currentActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> status("a") == PAUSE);
        assertFalse(BackgroundDownloadMgr.UnityBackgroundDownloadGetState());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        UnityPlayer.currentActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Taken after the network returns; growth past it shows the download resumed by itself.
        long lost = BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a");
        await(() -> BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "a") > lost);

        // The app is closed during the download; the next run resumes the kept request.
        BackgroundDownloadMgr.UnityBackgroundDownloadPause(false);
        await(() -> status("a") == PAUSE);
        // The same file is added again after the restart, and starting must go on from the kept
        // request.
        restartApp();
        init();
        add("a", 160_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadStart();
        await(() -> status("a") == DONE);

        assertContent("a");
        // Four requests: the first full fetch, then resumes after the pause, after the network
        // came back and after the restart.
        assertEquals(ranges.toString(), 4, ranges.size());
        long from = 0;
        // Each ranged offset must be strictly above the previous one, so no resume started again
        // from zero.
        for (String r : ranges.subList(1, 4)) {
            long next = Long.parseLong(r.replaceAll("a bytes=(\\d+)-", "$1"));
            assertTrue(ranges.toString(), next > from);
            from = next;
        }
    }

    @Test
    public void failingUrlIsReportedAndRetryFetchesIt() throws Exception {
        init();
        String url = base + "c";
        String path = new File(dir, "c").getPath();
        // c is not in files yet, so the server answers 404 and the entry fails.
        BackgroundDownloadMgr.UnityBackgroundDownloadAdd(url, path, 5000, false);
        BackgroundDownloadMgr.UnityBackgroundDownloadStart();
        await(() -> status("c") == FAILED);
        assertTrue(BackgroundDownloadMgr.UnityBackgroundDownloadGetError(url).contains("404"));

        files.put("c", randomBytes(5000));
        // Once the file exists, retry fetches it and the error is cleared to "".
        assertTrue(BackgroundDownloadMgr.UnityBackgroundDownloadRetry(url, path, 5000, true));
        await(() -> status("c") == DONE);
        assertContent("c");
        assertEquals("", BackgroundDownloadMgr.UnityBackgroundDownloadGetError(url));
    }

    @Test
    public void finishingInTheBackgroundNotifiesAndTellsUnityThenDestroyClears() throws Exception {
        init();
        // The app goes to the background before the downloads, so finishing must notify and
        // message Unity.
        BackgroundDownloadMgr.GetInstance().OnAppFocus(false);
        add("a", 20_000);
        add("b", 20_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadStart();
        await(() -> status("b") == DONE);
        assertEquals(DONE, status("a"));
        assertTrue(UnityPlayer.sentMessages.contains("Game|OnReceiveResumeDownload|"));
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(666);
        assertEquals("amld_download_channel", done.getChannelId());
        // The first init argument shows up as the notification's title and text, split at "|".
        assertEquals("Done|Back to the game", shadowOf(done).getContentTitle() + "|" + shadowOf(done).getContentText());
        // Without an immutability flag, targetSdk 31+ throws and the notification never shows.
        assertTrue((shadowOf(done.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Destroying drops the entries; a download going on is stopped.
        BackgroundDownloadMgr.GetInstance().OnAppFocus(true);
        BackgroundDownloadMgr.UnityBackgroundDownloadDestroy(base + "a");
        assertEquals(0, status("a"));
        // At 50,000 bytes a second, the 40,000-byte c is still running when DestroyAll comes.
        BackgroundDownloadMgr.UnityBackgroundDownloadSetSpeedLimit(50_000);
        add("c", 40_000);
        BackgroundDownloadMgr.UnityBackgroundDownloadStart();
        await(() -> BackgroundDownloadMgr.UnityBackgroundDownloadGetDownloadSize(base + "c") > 0);
        BackgroundDownloadMgr.UnityBackgroundDownloadDestroyAll();
        assertFalse(BackgroundDownloadMgr.UnityBackgroundDownloadGetState());
        assertEquals(0, status("b"));
        // 1200 ms is longer than c would need at the limit, so status 0 and no file show it was
        // stopped and removed.
        idleFor(1200);
        assertEquals(0, status("c"));
        assertFalse(new File(dir, "c").exists());
    }

    /** A new process: a fresh Unity activity and no download manager yet. */
    private static void restartApp() throws Exception {
        // Nulling the static instance makes the next call create a new manager, as in a new
        // process.
        Field instance = BackgroundDownloadMgr.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static void init() {
        // The first argument is the text the finish notification shows.
        BackgroundDownloadMgr.UnityBackgroundDownloadInit("Done|Back to the game", "", true);
    }

    private void add(String name, int size) {
        // putIfAbsent keeps the first array when a name is added again after restartApp.
        files.putIfAbsent(name, randomBytes(size));
        BackgroundDownloadMgr.UnityBackgroundDownloadAdd(base + name, new File(dir, name).getPath(), size, false);
    }

    private int status(String name) {
        return BackgroundDownloadMgr.UnityBackgroundDownloadGetStatus(base + name);
    }

    private void assertContent(String name) throws IOException {
        assertArrayEquals(files.get(name), Files.readAllBytes(new File(dir, name).toPath()));
    }

    private static byte[] randomBytes(int size) {
        byte[] b = new byte[size];
        // Seeded with the size, so a given size always yields the same bytes and runs repeat.
        new Random(size).nextBytes(b);
        return b;
    }

    /** Serves the files, honouring "Range: bytes=N-"; records each request's range. */
    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(name + " " + range);
        byte[] data = files.get(name);
        // "bytes=65536-" gives 65536; with no Range the whole file is sent from 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        // An offset at or past the end gets 416, e.g. a 5,000-byte file asked for from 5000.
        if (data == null || from >= data.length) {
            ex.sendResponseHeaders(data == null ? 404 : 416, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        } catch (IOException closedByPause) {
            // the client went away
        }
    }

    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // The looper is idled during the wait so callbacks keep being delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Idles the main looper, where the download callbacks arrive, until cond holds. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once 20 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
