/*
 * Checks two rules of NetImageView downloads against a one-shot local HTTP server: a response cut
 * short leaves no new file in the cache, and a download that finishes late does not overwrite an
 * image requested after it. serveOnce holds back its reply until mAnswer is counted down and
 * signals through mAnswered once it has written or failed. The tests drain background work by
 * sleeping and running the main looper before they assert.
 */
package com.galnovio.ahome.console.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import com.galnovio.ahome.testing.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NetImageViewTest {

    /**
     * Image bytes read once per instance from the stub folder, relative to the working directory;
     * the same bytes serve every request of this instance.
     */
    private final byte[] mPng;
    /**
     * Released by the test when the server may answer, so a request can be started and left
     * waiting.
     */
    private final CountDownLatch mAnswer = new CountDownLatch(1);
    /**
     * Counted down after the server thread finishes, even when writing failed.
     */
    private final CountDownLatch mAnswered = new CountDownLatch(1);

    public NetImageViewTest() throws Exception {
        mPng = Files.readAllBytes(new File("stubs/store/icon_forest.png").toPath());
    }

    @Before
    public void setUp() throws Exception {
        Hosts.prepare();
    }

    /** Serves one image once mAnswer is counted down; cut ends the body after 100 of its bytes. */
    private String serveOnce(final boolean cut) throws Exception {
        // Port 0 takes any free port on loopback, and the backlog of 1 fits the single connection
        // served.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads request lines up to the blank line that ends the headers, then answers.
                while (!in.readLine().isEmpty()) {
                }
                mAnswer.await();
                OutputStream out = socket.getOutputStream();
                // Content-Length always gives the full image size, so a cut body ends early, which
                // the client sees as a short read.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + mPng.length + "\r\n\r\n").getBytes());
                out.write(mPng, 0, cut ? 100 : mPng.length);
                out.flush();
            } catch (Exception e) {
            }
            mAnswered.countDown();
        }).start();
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/icon.png";
    }

    @Test
    public void downloadCutShortLeavesNothingInTheCache() throws Exception {
        NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
        String url = serveOnce(true);
        int before = RuntimeEnvironment.getApplication().getCacheDir().list().length;
        view.setImageUrl(url);
        mAnswer.countDown();
        mAnswered.await();
        // The two idles around the sleep let the background download finish and let its
        // main-thread callbacks run before the cache is counted.
        Hosts.waitUntil(() -> true);
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertFalse(RuntimeEnvironment.getApplication().getCacheDir().list().length > before);
    }

    @Test
    public void olderDownloadDoesNotReplaceTheImageAskedForLater() throws Exception {
        NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
        String cachedUrl = serveOnce(false);
        mAnswer.countDown();
        view.setImageUrl(cachedUrl);
        Hosts.waitUntil(() -> view.getDrawable() != null && mAnswered.getCount() == 0);
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);

        // A second instance gives the slow server its own latches, so its reply can be held back
        // while the first server has already answered.
        NetImageViewTest slow = new NetImageViewTest();
        view.setImageUrl(slow.serveOnce(false));
        // The cached URL is asked for after the slow one, so the slow reply arrives stale and must
        // be ignored.
        view.setImageUrl(cachedUrl);
        // The cached image is shown at once, before the slow download ends.
        Drawable shown = view.getDrawable();
        assertNotNull(shown);
        slow.mAnswer.countDown();
        slow.mAnswered.await();
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertSame(shown, view.getDrawable());
    }
}
