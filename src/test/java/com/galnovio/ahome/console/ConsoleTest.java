/*
 * Robolectric tests of the console activity. The first test clicks each of its five buttons and
 * checks two things: the click starts the matching screen, and the click count under that button's
 * key rises by exactly one. The second test polls until the default-home preference is set after
 * the console starts. The third checks that the runner creates the application as
 * LauncherApplication.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnovio.ahome.core.LauncherApplication;
import com.galnovio.ahome.preference.PrefUtils;
import com.galnovio.unify.bean.SDKInfomationStatictics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void eachButtonOpensItsScreenAndIsCounted() {
        aHomeConsole console = Robolectric.buildActivity(aHomeConsole.class).setup().get();
        // The three arrays are parallel. Index i pairs a button id with the activity it must start
        // and the key its clicks are counted under, so reordering one array without the others
        // breaks the test.
        int[] buttons = { R.id.console_btn_wallpaper, R.id.console_btn_theme, R.id.console_btn_widget,
                R.id.console_btn_setting, R.id.console_btn_help };
        Class<?>[] screens = { XWallpaperActivity.class, ThemeManagerActivity.class,
                WidgetManagerActivity.class, SettingActivity.class, HelpActivity.class };
        String[] keys = { "console_btn_wallpaper", "console_btn_theme", "console_btn_widget",
                "console_btn_setting", "console_btn_help" };
        for (int i = 0; i < buttons.length; i++) {
            // The count is read before the click so the check is relative. Earlier clicks on the
            // same key in this process don't affect it.
            int before = SDKInfomationStatictics.getAppClickCount(keys[i]);
            console.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity started by its own click.
            Intent started = shadowOf(console).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(before + 1, SDKInfomationStatictics.getAppClickCount(keys[i]));
        }
    }

    @Test
    public void storedDefaultHomeFlagMakesTheHomeScreenThePreferredHome() throws Exception {
        aHomeConsole console = Robolectric.buildActivity(aHomeConsole.class).setup().get();
        // The flag is not checked right after setup. The test polls every 20 ms for up to 5
        // seconds, then asserts once, so it fails only if the flag never becomes set in that
        // window.
        long end = System.currentTimeMillis() + 5000;
        while (!PrefUtils.isDefaultHome(console) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(PrefUtils.isDefaultHome(console));
    }

    @Test
    public void appStartsAsTheManifestsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
    }
}
