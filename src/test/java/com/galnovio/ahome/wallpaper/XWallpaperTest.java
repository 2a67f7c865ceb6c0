/*
 * Checks the wallpaper-of-the-moment feature end to end: the XWallpaperActivity controls that save
 * the interval, keywords and on/off switch, the WallpaperChangeReceiver triggers (screen on, boot,
 * the repeating alarm) that set a wallpaper fetched from the stub server, the failure
 * notification, and the preference broadcast handled by PreferenceReceiver. Wallpaper changes are
 * detected through the identity of the bitmap held by the shadow WallpaperManager. Since the work
 * runs off the main thread, each test waits with Hosts.waitUntil, and checks that nothing happened
 * sleep first and then drain the looper.
 */
package com.galnovio.ahome.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.console.XWallpaperActivity;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.receiver.PreferenceReceiver;
import com.galnovio.ahome.testing.Hosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class XWallpaperTest {

    private Application mApp;
    private PrefManager mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = Hosts.prepare();
        mPrefs = PrefManager.getInstance(mApp);
    }

    @Test
    public void settingsScreenSavesIntervalAndKeywords() {
        XWallpaperActivity screen = Robolectric.buildActivity(XWallpaperActivity.class).setup().get();
        View interval = screen.findViewById(R.id.console_xwallpaper_interval_expandbar);
        View keywords = screen.findViewById(R.id.console_xwallpaper_keyword_expandbar);
        // The two expand bars act as one group: opening one closes the other.
        interval.findViewById(R.id.console_expand_bar_title).performClick();
        assertEquals(View.VISIBLE, interval.findViewById(R.id.console_expand_bar_content).getVisibility());
        keywords.findViewById(R.id.console_expand_bar_title).performClick();
        assertEquals(View.GONE, interval.findViewById(R.id.console_expand_bar_content).getVisibility());
        assertEquals(View.VISIBLE, keywords.findViewById(R.id.console_expand_bar_content).getVisibility());

        screen.findViewById(R.id.console_xwallpaper_interval_by_1_day).performClick();
        // The one-day choice is stored in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        assertEquals(24 * 60 * 60 * 1000L, mPrefs.getXWallpaperInterval());
        screen.findViewById(R.id.console_xwallpaper_interval_by_waking_up).performClick();
        // The waking-up choice is stored as -1, and choosing it unchecks the one-day button.
        assertEquals(-1L, mPrefs.getXWallpaperInterval());
        assertFalse(((RadioButton) screen.findViewById(R.id.console_xwallpaper_interval_by_1_day)).isChecked());
        XWallpaperActivity reopened = Robolectric.buildActivity(XWallpaperActivity.class).setup().get();
        // A newly opened screen checks the button that matches the saved value.
        assertTrue(((RadioButton) reopened.findViewById(R.id.console_xwallpaper_interval_by_waking_up)).isChecked());

        int[] boxes = { R.id.console_xwallpaper_keyword_1, R.id.console_xwallpaper_keyword_2,
                R.id.console_xwallpaper_keyword_3, R.id.console_xwallpaper_keyword_4,
                R.id.console_xwallpaper_keyword_5, R.id.console_xwallpaper_keyword_6,
                R.id.console_xwallpaper_keyword_7, R.id.console_xwallpaper_keyword_8 };
        for (int box : boxes) {
            ((CheckBox) screen.findViewById(box)).setChecked(false);
        }
        // With every box unchecked, the saved keyword becomes the empty string and a toast asks
        // for at least one.
        assertEquals("", mPrefs.getXWallpaperKeyword());
        assertEquals("Pick at least one keyword to get new wallpapers.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.console_xwallpaper_keyword_5)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.console_xwallpaper_keyword_8)).setChecked(true);
        // Checked keywords are joined with a space after each one, so boxes 5 and 8 give "Sea Art
        // ".
        assertEquals("Sea Art ", mPrefs.getXWallpaperKeyword());

        // Tapping the switch label turns the feature off, and the keyword bar is then disabled and
        // collapsed.
        screen.findViewById(R.id.console_xwallpaper_text).performClick();
        assertFalse(mPrefs.isXWallpaperEnable());
        assertFalse(keywords.findViewById(R.id.console_expand_bar_title).isEnabled());
        assertEquals(View.GONE, keywords.findViewById(R.id.console_expand_bar_content).getVisibility());
    }

    private WallpaperManager wallpapers() {
        return WallpaperManager.getInstance(mApp);
    }

    private Bitmap wallpaper() {
        // Reads the bitmap most recently set as the system wallpaper, or null if none has been
        // set.
        return shadowOf(wallpapers()).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private void waitForNewWallpaper(Bitmap before) throws Exception {
        // Compares by identity, so any newly decoded bitmap counts as a change even when its
        // content matches.
        Hosts.waitUntil(() -> wallpaper() != before);
    }

    @Test
    public void screenOnAndBootSetTheServersWallpaperForTheKeyword() throws Exception {
        mPrefs.setXWallpaperKeyword("Sea");
        mPrefs.setXWallpaperInterval(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_SCREEN_ON);
        Robolectric.buildActivity(Launcher.class).setup();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitForNewWallpaper(null);
        // A width of 60 comes from the image the stub server returns for this keyword.
        assertEquals(60, wallpaper().getWidth());

        Bitmap first = wallpaper();
        mPrefs.setXWallpaperInterval(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_POWER_ON);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // With the boot-only interval, screen on must not change the wallpaper, so the test waits
        // a while and then drains the looper before comparing.
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertSame(first, wallpaper());
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForNewWallpaper(first);
        assertNotSame(first, wallpaper());
    }

    @Test
    public void timedIntervalSetsTheRepeatingAlarmWhoseActionChangesTheWallpaper() throws Exception {
        mPrefs.setXWallpaperKeyword("Nature City");
        mPrefs.setXWallpaperInterval(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_HOUR);
        Robolectric.buildActivity(Launcher.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Setting up the Launcher with a timed interval leaves a repeating alarm with that
        // interval scheduled, and the settings-changed flag cleared.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_HOUR, alarm.interval);
        assertFalse(mPrefs.isXWallpaperSettingChange());

        // Firing the alarm's PendingIntent directly runs the same path that changes the wallpaper.
        alarm.operation.send();
        waitForNewWallpaper(null);
        Bitmap set = wallpaper();
        assertNotNull(set);

        mPrefs.setXWallpaperEnable(false);
        // When the feature is off, updateXWallpaperPref cancels the alarm, and a later alarm
        // broadcast leaves the wallpaper untouched.
        WallpaperChangeReceiver.updateXWallpaperPref(mApp);
        assertNull(alarms.getNextScheduledAlarm());
        mApp.sendBroadcast(new Intent(WallpaperChangeReceiver.ALARM_ALERT_ACTION));
        Thread.sleep(300);
        Hosts.waitUntil(() -> true);
        assertSame(set, wallpaper());

        mPrefs.setXWallpaperEnable(true);
        // The manual interval, with the feature on, schedules no alarm either.
        mPrefs.setXWallpaperInterval(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_MANUALLY);
        WallpaperChangeReceiver.updateXWallpaperPref(mApp);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void noImageForTheKeywordEndsInTheFailedNotification() throws Exception {
        mPrefs.setXWallpaperKeyword("Volcano");
        mPrefs.setXWallpaperInterval(WallpaperChangeReceiver.XWALLPAPER_INTERVAL_SCREEN_ON);
        // The receiver is called directly, with no Launcher set up, and still runs the fetch.
        new WallpaperChangeReceiver().onReceive(mApp, new Intent(Intent.ACTION_SCREEN_ON));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from background work, so the wait polls until the first one
        // shows the failed ticker text.
        Hosts.waitUntil(() -> {
            return !shadowOf(notifications).getAllNotifications().isEmpty()
                    && "Express Wallpaper:Failed".equals(String.valueOf(
                            shadowOf(notifications).getAllNotifications().get(0).tickerText));
        });
        assertEquals("Express Wallpaper:Failed",
                String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));
        // A failed fetch sets no wallpaper at all.
        assertNull(wallpaper());
    }

    @Test
    public void keywordOutsideLatin1IsEncodedForTheUrl() {
        // Plain ASCII letters pass through, and a character outside Latin-1 is written as two
        // percent-escaped bytes.
        assertEquals("sea%BA%A3", WallpaperChangeReceiver.URLEncode("sea\u6d77"));
    }

    @Test
    public void preferenceBroadcastChangesOnlyExistingKeys() throws Exception {
        // Seeds three keys of different types, so each typed broadcast below has an existing value
        // to replace.
        mPrefs.getEditor().putInt("int.key", 1).putString("string.key", "a").putBoolean("bool.key", false).commit();
        String action = "com.galnovio.ahome.action.APPLY_PREFERENCE";
        mApp.sendBroadcast(new Intent(action).putExtra(PreferenceReceiver.KEY, "int.key")
                .putExtra(PreferenceReceiver.VALUE_TYPE, PreferenceReceiver.VALUE_TYPE_INT).putExtra(PreferenceReceiver.VALUE, 7));
        mApp.sendBroadcast(new Intent(action).putExtra(PreferenceReceiver.KEY, "string.key")
                .putExtra(PreferenceReceiver.VALUE_TYPE, PreferenceReceiver.VALUE_TYPE_STRING).putExtra(PreferenceReceiver.VALUE, "b"));
        mApp.sendBroadcast(new Intent(action).putExtra(PreferenceReceiver.KEY, "bool.key")
                .putExtra(PreferenceReceiver.VALUE_TYPE, PreferenceReceiver.VALUE_TYPE_BOOLEAN).putExtra(PreferenceReceiver.VALUE, true));
        // A key that is not yet stored is ignored rather than created.
        mApp.sendBroadcast(new Intent(action).putExtra(PreferenceReceiver.KEY, "new.key")
                .putExtra(PreferenceReceiver.VALUE_TYPE, PreferenceReceiver.VALUE_TYPE_INT).putExtra(PreferenceReceiver.VALUE, 3));
        // One looper pass lets the receiver handle all four broadcasts before the values are read.
        Hosts.waitUntil(() -> true);
        assertEquals(7, mPrefs.getPref().getInt("int.key", 0));
        assertEquals("b", mPrefs.getPref().getString("string.key", null));
        assertTrue(mPrefs.getPref().getBoolean("bool.key", false));
        assertFalse(mPrefs.getPref().contains("new.key"));
    }
}
