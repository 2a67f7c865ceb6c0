/*
 * Robolectric tests of the theme download path. A user-style flow opens the theme library and taps
 * an online item. It then downloads from the detail screen and checks the saved archive against
 * the item's MD5 before the package installer opens. Other tests drive DownloadService directly
 * with hand-built OnlineItem records to cover a wrong checksum, a file the server lacks,
 * cancellation and a file name that climbs out of the target folder. Each of these expects neither
 * the archive nor its ".temp" sibling to remain. The last test checks that JSON parsing drops
 * store entries whose md5 is empty.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.ahome.console.support.ConsoleUtils;
import com.galnovio.ahome.console.support.DownloadService;
import com.galnovio.ahome.console.support.OnlineItem;
import com.galnovio.ahome.testing.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The application returned here is the one whose started activities the download tests
        // inspect.
        mApp = Hosts.prepare();
    }

    /** Opens the theme library and taps the first online theme; returns the detail intent. */
    private Intent tapFirstOnlineTheme() throws Exception {
        LibraryManagerActivity library = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        OnlineLibListActivity online = (OnlineLibListActivity) library.getLocalActivityManager().getCurrentActivity();
        Hosts.waitUntil(() -> online.getListAdapter().getCount() > 0);
        ListView list = online.getListView();
        // Position 1 is clicked, and the caller expects the item carried by the started intent to
        // be the first online theme.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail screen is started from inside the tab host, so the intent is read from the
        // application's shadow rather than the library activity's.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Hex-encodes the MD5 digest of the whole file, two lowercase digits per byte, so a byte 0x0a
     * becomes "0a". The result is compared as a string with the item's md5 field.
     */
    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void downloadSavesTheCheckedArchiveAndOpensTheInstaller() throws Exception {
        Intent detailIntent = tapFirstOnlineTheme();
        OnlineItem item = (OnlineItem) detailIntent.getSerializableExtra("data");
        assertEquals("Ocean Blue", item.name);
        // The detail screen is built from the same intent the list produced, so it shows exactly
        // the tapped item.
        LibItemDetailActivity detail = Robolectric.buildActivity(LibItemDetailActivity.class, detailIntent).setup().get();
        Button left = (Button) detail.findViewById(R.id.console_lib_detail_left_button);
        assertEquals("Download & Install", left.getText().toString());
        assertEquals(item.description,
                ((TextView) detail.findViewById(R.id.console_lib_detail_description)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.console_lib_detail_preview3).getVisibility());

        // The downloading indicator must be visible right after the click, before any file exists.
        // The archive is saved under the item name plus ".apk" in the theme folder, and the test
        // waits for it to appear.
        left.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.console_lib_detail_downloading).getVisibility());
        File archive = new File(ConsoleUtils.getThemeFilePath() + "Ocean Blue.apk");
        Hosts.waitUntil(archive::exists);
        assertEquals(item.md5, md5(archive));
        // Once the final archive exists, no ".temp" file of the same name may remain beside it.
        assertFalse(new File(archive.getPath() + ".temp").exists());
        // A successful download starts the installer on the saved path, with the package-archive
        // MIME type. The button on the same screen switches to "Install".
        Intent installer = shadowOf(mApp).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(archive.getPath(), installer.getData().getPath());
        assertEquals("Install", left.getText().toString());

        // A new detail screen for the same intent must also show "Install", so the label doesn't
        // depend on the screen that ran the download.
        LibItemDetailActivity again = Robolectric.buildActivity(LibItemDetailActivity.class, detailIntent).setup().get();
        assertEquals("Install",
                ((Button) again.findViewById(R.id.console_lib_detail_left_button)).getText().toString());
    }

    private DownloadService service() {
        // Each call creates a fresh, unbound service instance.
        return Robolectric.buildService(DownloadService.class).create().get();
    }

    private OnlineItem item(String name, String url, String md5) {
        // The id is fixed at 7, and fileName is the name plus ".apk". For example, "Forest" is
        // saved as "Forest.apk" in the folder passed to startNewDownload.
        OnlineItem item = new OnlineItem();
        item.id = 7;
        item.name = name;
        item.fileName = name + ".apk";
        item.downloadUrl = url;
        item.md5 = md5;
        item.status = OnlineItem.STATUS_ONLINE;
        return item;
    }

    @Test
    public void progressGoesToTheStatusBarAndAWrongMd5LeavesNoFile() throws Exception {
        File dir = new File(ConsoleUtils.getThemeFilePath());
        OnlineItem item = item("Forest", "http://store.example/files/forest.apk", "0123456789abcdef0123456789abcdef");
        // A positive return value is the download id. A refused request returns -1, as
        // fileNameOutsideTheFolderIsRefused shows.
        assertTrue(service().startNewDownload(item, ConsoleUtils.getThemeFilePath()) > 0);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The main looper is pumped by hand for up to 500 rounds. Each round runs one queued task,
        // or sleeps 20 ms if the queue is idle, and the loop stops once a notification appears.
        // This lets work posted to the main thread run while the test thread keeps control.
        for (int i = 0; i < 500 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.layout.status_bar_downloading, shown.get(0).contentView.getLayoutId());

        // The download must end with a "Download failed" toast. The progress notification must be
        // gone, and neither the final nor the ".temp" file may exist.
        Hosts.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(new File(dir, "Forest.apk").exists());
        assertFalse(new File(dir, "Forest.apk.temp").exists());
    }

    @Test
    public void missingFileOnTheServerFails() throws Exception {
        // The test expects the server to have no file at this URL, so the service reports failure
        // and must not leave a ".temp" file behind.
        service().startNewDownload(item("Gone", "http://store.example/files/gone.apk", "0123"),
                ConsoleUtils.getThemeFilePath());
        Hosts.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ConsoleUtils.getThemeFilePath(), "Gone.apk.temp").exists());
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        DownloadService service = service();
        int id = service.startNewDownload(item("Sunset", "http://store.example/files/sunset.apk",
                "0123456789abcdef0123456789abcdef"), ConsoleUtils.getThemeFilePath());
        // cancelDownload returns true for the id of a running download. Cancelling gives its own
        // toast text rather than the failure one, and leaves no file.
        assertTrue(service.cancelDownload(id));
        Hosts.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ConsoleUtils.getThemeFilePath(), "Sunset.apk").exists());
        assertFalse(new File(ConsoleUtils.getThemeFilePath(), "Sunset.apk.temp").exists());
    }

    @Test
    public void fileNameOutsideTheFolderIsRefused() {
        // Because the name contains "..", fileName would resolve outside the theme folder.
        // startNewDownload answers -1 instead of a download id.
        assertEquals(-1, service().startNewDownload(item("../escape", "http://store.example/files/forest.apk",
                "0123"), ConsoleUtils.getThemeFilePath()));
    }

    @Test
    public void itemsWithoutMd5AreLeftOut() throws Exception {
        // The template takes the id, a suffix for the name, and the md5. The first entry gets an
        // empty md5 and the second gets "abc", so only N2 survives parsing, with fileName built as
        // name plus ".apk".
        String entry = "{\"id\":%d,\"categoryId\":2,\"categoryName\":\"theme\",\"name\":\"N%d\",\"packageName\":\"p\","
                + "\"downloadUrl\":\"u\",\"iconUrl\":\"i\",\"picUrl1\":\"\",\"picUrl2\":\"\",\"picUrl3\":\"\","
                + "\"size\":1,\"author\":\"a\",\"rating\":3,\"publishTime\":0,\"downloadCount\":0,"
                + "\"description\":\"d\",\"md5\":\"%s\"}";
        List<OnlineItem> items = OnlineItem.fromJsonStr("{\"data\":[" + String.format(entry, 1, 1, "")
                + "," + String.format(entry, 2, 2, "abc") + "]}");
        assertEquals(1, items.size());
        assertEquals("N2.apk", items.get(0).fileName);
    }
}
