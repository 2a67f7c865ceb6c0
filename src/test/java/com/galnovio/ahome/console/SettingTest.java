/*
 * Drives the settings screen through Robolectric and checks what each control leaves behind: the
 * default-home flag, the style choice, backup and restore, and the screen-count stepper. The
 * effects are read back from PrefManager, from backup files on the shadowed external storage, from
 * a freshly opened SettingActivity, and from a Launcher that is paused and resumed. Every test
 * starts from Hosts.prepare(), which mounts storage and clears the preference singleton, and from
 * an empty backup folder. The backup test depends on the stepper's step of two: one press of the
 * add control turns the saved count of 3 into 5.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.console.view.ScreenNumSetView;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.preference.PrefUtils;
import com.galnovio.ahome.testing.Hosts;
import com.galnovio.ahome.utils.ZipFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Hosts.prepare();
        // Deletes leftover backups so the counts and the "newest backup" checks see only files
        // made by the current test.
        for (File old : PrefUtils.getBackFileListFormSdcard()) {
            old.delete();
        }
    }

    /**
     * Runs the activity through its full create/start/resume lifecycle, so the returned screen is
     * laid out and has read its current preferences.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Sends a raw down/up touch pair at (5, 5), 50 ms apart, instead of performClick, so views
     * that react to touch events see a real press.
     */
    private static void press(SettingActivity settings, int buttonId) {
        View button = settings.findViewById(buttonId);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Returns the shared PrefManager for the test application, the same object the activities
     * under test write to.
     */
    private static PrefManager prefs() {
        return PrefManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void defaultHomeBoxSetsAndClearsThePreferredHome() {
        SettingActivity settings = open();
        // Clicking the label next to the box toggles the box, which both sets the app as preferred
        // home and stores the flag.
        settings.findViewById(R.id.console_set_ahome_default_text).performClick();
        assertTrue(PrefUtils.isDefaultHome(settings));
        assertTrue(prefs().isAsDefaultHome());
        // A second, newly opened screen shows the checked state, so the state is read back on open
        // rather than kept only in the first view.
        assertTrue(((CheckBox) open().findViewById(R.id.console_set_ahome_default)).isChecked());

        ((CheckBox) settings.findViewById(R.id.console_set_ahome_default)).setChecked(false);
        assertFalse(PrefUtils.isDefaultHome(settings));
        assertFalse(((CheckBox) open().findViewById(R.id.console_set_ahome_default)).isChecked());
    }

    @Test
    public void classicStyleHidesTheNewDockBarOnTheHomeScreen() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        SettingActivity settings = open();
        settings.findViewById(R.id.console_setting_layout_ihome).performClick();
        assertEquals("Style changed to Classic style", ShadowToast.getTextOfLatestToast());
        assertEquals("classic", prefs().getStyle());
        // The Launcher reads the style only when it comes back to the front, so it is paused and
        // resumed before its dock bar is checked.
        home.pause().resume();
        assertEquals(View.GONE, home.get().findViewById(R.id.new_dock_bar).getVisibility());

        settings.findViewById(R.id.console_setting_layout_ahome).performClick();
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.new_dock_bar).getVisibility());
    }

    @Test
    public void backupThenRestoreBringsTheSavedSettingsBack() throws Exception {
        SettingActivity settings = open();
        Button backup = (Button) settings.findViewById(R.id.console_setting_backup_backup);
        // Backup runs off the main thread; the button stays disabled until it finishes, which is
        // what the wait below polls for.
        backup.performClick();
        assertEquals("Backing up your settings…", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.isEnabled());
        Hosts.waitUntil(backup::isEnabled);
        assertEquals("Backup succeeded", ShadowToast.getTextOfLatestToast());
        List<File> backups = PrefUtils.getBackFileListFormSdcard();
        assertEquals(1, backups.size());
        // Backups are named aPref_ plus a suffix and are written under aHome/backup on external
        // storage; the restore test builds files with the same pattern.
        assertTrue(backups.get(0).getPath().startsWith(
                Environment.getExternalStorageDirectory() + "/aHome/backup/aPref_"));
        assertFalse(((TextView) settings.findViewById(R.id.console_setting_backup_last_time)).getText()
                .toString().endsWith("none"));

        press(settings, R.id.add);
        // One step of two from the backed-up count of 3 gives 5, so the restore below must bring
        // back 3.
        assertEquals(5, prefs().getScreenCount());
        settings.findViewById(R.id.console_setting_backup_restore).performClick();
        Hosts.waitUntil(() -> "Restore succeeded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, prefs().getScreenCount());
        assertEquals(3, ((ScreenNumSetView) settings.findViewById(R.id.console_setting_srceen_num)).getScreenNum());
        // After a restore, the theme is flagged to be reloaded as well as the count being written
        // back and shown in the stepper.
        assertTrue(prefs().isShouldReloadTheme());
    }

    @Test
    public void restoreTakesTheNewestBackupAndNeedsOne() throws Exception {
        open().findViewById(R.id.console_setting_backup_restore).performClick();
        // With no backup files, restore stops with a toast and changes nothing.
        assertEquals("No backup file found", ShadowToast.getTextOfLatestToast());

        File dir = PrefUtils.getBackFile().getParentFile();
        File older = new File(dir, "aPref_01010000.ap");
        File newer = new File(dir, "aPref_01020000.ap");
        // Empty zip archives are enough for the backup list to pick the files up by name and
        // modification time.
        for (File f : new File[] { older, newer }) {
            new ZipOutputStream(new FileOutputStream(f)).close();
        }
        older.setLastModified(1000000000000L);
        newer.setLastModified(1100000000000L);
        List<File> backups = PrefUtils.getBackFileListFormSdcard();
        // The list is ordered oldest first, so the last entry is the newest by modification time,
        // not by name.
        assertEquals(newer, backups.get(backups.size() - 1));
        // The last-backup label shows the date taken from the newest file's modification time.
        assertTrue(((TextView) open().findViewById(R.id.console_setting_backup_last_time)).getText()
                .toString().contains("2004-11-09"));

        // With storage reported as removed, backup is refused with a toast before any file is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open().findViewById(R.id.console_setting_backup_backup).performClick();
        assertEquals("No external storage found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipEntryLeavingTheFolderIsRefused() throws Exception {
        File zip = File.createTempFile("evil", ".ap");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry whose name climbs out of the target folder must make extraction fail.
            out.putNextEntry(new ZipEntry("../outside.xml"));
            out.write(1);
        }
        File dir = new File(zip.getParentFile(), "restore-target");
        try {
            ZipFileUtils.UnZipToDir(zip, dir);
            // Reached only if UnZipToDir returned normally; the expected outcome is the
            // IOException caught below.
            throw new AssertionError("the entry was extracted");
        } catch (IOException expected) {
        }
        // Nothing may be written beside the target folder, where the entry name would point.
        assertFalse(new File(zip.getParentFile(), "outside.xml").exists());
        // The refused archive is closed again.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // No open descriptor of the process may still resolve to the archive after the
            // failure.
            assertFalse(zip.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void stepperKeepsTheCountBetweenThreeAndNineAndTheHomeScreenTakesIt() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        SettingActivity settings = open();
        ScreenNumSetView stepper = (ScreenNumSetView) settings.findViewById(R.id.console_setting_srceen_num);
        // From 3, four presses step to 5, 7 and 9, and the last press is held at the upper limit
        // of 9.
        for (int i = 0; i < 4; i++) {
            press(settings, R.id.add);
        }
        assertEquals(9, stepper.getScreenNum());
        // The setting1 view is visible at the top count of 9 and turns invisible once the count
        // drops below it.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting1).getVisibility());
        press(settings, R.id.subtract);
        // The count is written to preferences on every step, not only when the screen closes.
        assertEquals(7, prefs().getScreenCount());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.setting1).getVisibility());
        home.pause().resume();
        // The Launcher takes the new count of screens after a pause and resume.
        assertEquals(7, home.get().getWorkspace().getScreenCount());

        for (int i = 0; i < 4; i++) {
            // From 7, four presses step to 5 and 3, and the last two are held at the lower limit
            // of 3.
            press(settings, R.id.subtract);
        }
        assertEquals(3, stepper.getScreenNum());

        // A drag along the wheel, near its top edge, steps the count up.
        View wheel = settings.findViewById(R.id.lun);
        long now = SystemClock.uptimeMillis();
        // The drag runs from x=10 to x=60 at y=3, and one such drag moves the count from 3 to 5.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 3, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 3, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, 3, 0));
        assertEquals(5, stepper.getScreenNum());
    }
}
