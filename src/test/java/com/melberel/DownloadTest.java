package com.melberel;

import static com.melberel.ShareWebTest.await;
import static com.melberel.ShareWebTest.js;
import static com.melberel.ShareWebTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melberel.core.Constants;
import com.melberel.download.DownloadInfo;
import com.melberel.download.DownloadListener;
import com.melberel.download.DownloadManager;
import com.melberel.download.DownloadRequest;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.ui.activity.CommonWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads that the page asks for (JsBridge "download") and DownloadManager's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String FILES = "https://dl.studio.example/files/";

    private SdkServerStandIn server;
    /**
     * The directory the SDK writes downloads to, so the tests can inspect and clear its files.
     */
    private final File dir = new File(Constants.Paths.downloadDir);

    /** What a DownloadListener heard: "downloading", "complete", "cancel", "interrupt". */
    private static class Heard implements DownloadListener {
        /**
         * A copy-on-write list, because listener callbacks come from download threads while the
         * test thread reads the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Runs before the first "downloading" event is recorded; tests use it to cancel a job in
         * the middle of a transfer.
         */
        Runnable onFirstProgress;

        public void onDownloading(DownloadInfo info) {
            // The contains check comes before the add, so the hook runs only on the first progress
            // call.
            if (!events.contains("downloading") && onFirstProgress != null) {
                onFirstProgress.run();
            }
            events.add("downloading");
        }

        public void onComplete(DownloadInfo info) {
            events.add("complete");
        }

        public void onCancel(DownloadInfo info, String message) {
            events.add("cancel");
        }

        public void onInterrupt(DownloadInfo info, String message) {
            events.add("interrupt");
        }

        void await(String event) throws Exception {
            // The ternary turns false into null, because await keeps polling until it gets a
            // non-null value.
            ShareWebTest.await(() -> events.contains(event) ? true : null);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkServerStandIn.start();
    }

    @After
    public void tearDown() {
        // Jobs are cancelled first so that nothing is still writing into the directory while it is
        // emptied.
        DownloadManager.getInstance().cancelAll();
        server.stop();
        // listFiles gives null when the directory was never created, for example when a test saved
        // no file.
        File[] left = dir.listFiles();
        for (File f : left == null ? new File[0] : left) {
            f.delete();
        }
    }

    @Test
    public void pageDownloadSavesNamedFileAndHandsApkToInstaller() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra(CommonWebActivity.KEY_URL, "https://h5.studio.example/downloads");
        WebView view = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get()
                .findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier("ig_web_view", "id", "com.telnora.rsyj"));
        // Only files of the SDK's own site over https: another site's, or a plain-http one, are not fetched.
        server.putFile("other.apk", bytes(1000));
        // Neither another host nor plain http is fetched; the absence of other[1000].apk is
        // checked only at the end, after later downloads have had time to run.
        js(view, "download", "https://files.other.example/files/other.apk");
        js(view, "download", "http://dl.studio.example/files/other.apk");
        byte[] pack = bytes(300_000);
        server.putFile("pack.zip", pack);
        js(view, "download", SdkServerStandIn.FILE_URL);
        // The bracketed number is the remote size: 300000 bytes gives pack[300000].zip.
        File file = new File(dir, "pack[300000].zip");
        // Waits for the full length rather than for the file to exist, because the file grows
        // while it is written.
        await(() -> file.length() == pack.length ? true : null);
        assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
        // download reports true for complete, the same File, and the remote size.
        assertEquals(Arrays.asList(true, file, 300_000L), downloaded(SdkServerStandIn.FILE_URL));

        byte[] apk = bytes(50_000);
        server.putFile("game.apk", apk);
        js(view, "download", FILES + "game.apk");
        // A finished .apk is handed on with a VIEW intent that has the package-archive MIME type
        // and points at the saved file.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(dir, "game[50000].apk")), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "game[50000].apk").toPath()));
        assertFalse(new File(dir, "other[1000].apk").exists());
    }

    @Test
    public void secondEnqueueIsRefusedAndCancelStops() throws Exception {
        // 32 << 20 is 33554432 bytes, so a cancel made on the first progress event arrives well
        // before the end.
        byte[] big = bytes(32 << 20);
        server.putFile("big.bin", big);
        server.putFile("big2.bin", big);
        DownloadManager manager = DownloadManager.getInstance();

        Heard first = new Heard();
        Heard second = new Heard();
        // Cancelling from inside the first progress callback makes sure the job is in the middle
        // of its transfer.
        first.onFirstProgress = () -> manager.cancelTask(FILES + "big.bin");
        manager.enqueue(new DownloadRequest(FILES + "big.bin", dir, first));
        // Enqueuing the same URL while the first job is active is refused, so the second listener
        // hears nothing at all.
        manager.enqueue(new DownloadRequest(FILES + "big.bin", dir, second));
        first.await("cancel");
        assertFalse(first.events.contains("complete"));
        assertTrue(second.events.isEmpty());
        // Cancel leaves a partial file behind that is shorter than the full size.
        assertTrue(new File(dir, "big[" + big.length + "].bin").length() < big.length);

        Heard third = new Heard();
        // cancelAll has to stop a running job just as cancelTask does.
        third.onFirstProgress = manager::cancelAll;
        manager.enqueue(new DownloadRequest(FILES + "big2.bin", dir, third));
        third.await("cancel");
        assertFalse(third.events.contains("complete"));
        assertTrue(new File(dir, "big2[" + big.length + "].bin").length() < big.length);
    }

    @Test
    public void interruptedFileResumesFromItsSize() throws Exception {
        byte[] map = bytes(300_000);
        server.putFile("map.zip", map);
        byte[] kept = new byte[100_000];
        Arrays.fill(kept, (byte) 7); // differs from the server's bytes: shows the download did not start over
        dir.mkdirs();
        File file = new File(dir, "map[300000].zip");
        Files.write(file.toPath(), kept);
        // A file shorter than the remote size does not count as complete: the result is false with
        // no file, but the size 300000 is still reported.
        assertEquals(Arrays.asList(false, null, 300_000L), downloaded(FILES + "map.zip"));

        Heard heard = new Heard();
        DownloadManager.getInstance().enqueue(new DownloadRequest(FILES + "map.zip", dir, heard));
        heard.await("complete");
        byte[] expected = map.clone();
        // The expected content is the 100000 kept bytes followed by the server's bytes from offset
        // 100000 on, which is what a Range request from the file's size returns.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList(true, file, 300_000L), downloaded(FILES + "map.zip"));

        // A server that ignores Range sends the whole file, which is then written from its start.
        Files.write(file.toPath(), kept);
        // When the server ignores Range and sends the whole body, the assertion below shows the
        // file is rewritten from offset 0 rather than appended to the kept 100000 bytes.
        server.setRangeIgnored(true);
        Heard whole = new Heard();
        DownloadManager.getInstance().enqueue(new DownloadRequest(FILES + "map.zip", dir, whole));
        whole.await("complete");
        assertArrayEquals(map, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void badUrlInterruptsWithoutFile() throws Exception {
        Heard heard = new Heard();
        DownloadManager.getInstance().enqueue(new DownloadRequest(FILES + "missing.zip", dir, heard));
        // The server has no missing.zip, so the job ends with interrupt rather than complete.
        heard.await("interrupt");
        String[] names = dir.list();
        // dir.list gives null when the directory was never created.
        assertTrue(names == null || Arrays.stream(names).noneMatch(n -> n.startsWith("missing")));
        // A missing file reports not complete, no file, and a remote size of 0.
        assertEquals(Arrays.asList(false, null, 0L), downloaded(FILES + "missing.zip"));
    }

    /** What DownloadManager.download reports: complete?, the file, the remote size. */
    private List<Object> downloaded(String url) throws Exception {
        List<Object> result = new CopyOnWriteArrayList<>();
        // The callback may run on another thread, hence the copy-on-write list; await returns the
        // list once the three values are in it.
        DownloadManager.download(url, dir, (ok, f, size) -> result.addAll(Arrays.asList(ok, f, size)));
        return await(() -> result.isEmpty() ? null : result);
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size, so big.bin and
        // big2.bin have identical content.
        new Random(size).nextBytes(data);
        return data;
    }
}
