/*
 * Robolectric tests of the help screen. Its entries start a mail to support, a web page, and a
 * mail to theme authors with a fixed subject. When the system declares no handler for a plain mail
 * intent, the same mail is wrapped in the system chooser instead.
 */
package com.galnovio.ahome.console;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.callavex.ahome.R;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void entriesSendMailOpenTheWebPageAndMailThemeAuthors() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // Each click is followed by popping the next started intent, so every assertion sees only
        // the intent from its own entry.
        help.findViewById(R.id.help_email).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@launcher.example", mail.getDataString());

        help.findViewById(R.id.help_about).performClick();
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.launcher.example", web.getDataString());

        // This entry also uses ACTION_SENDTO, and it is told apart by the subject extra rather
        // than by its address.
        help.findViewById(R.id.jion_us).performClick();
        Intent author = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, author.getAction());
        assertEquals("[Theme Design for aHome4] - Author", author.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void mailFallsBackToTheChooserWhenNoMailAppAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, the shadow only starts intents the package manager can resolve.
        // The only resolvable intent is then the chooser registered below, and the mail app is
        // taken to be absent.
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // The chooser is registered under the plain ACTION_CHOOSER intent so that a wrapped
        // chooser intent resolves while the bare mail intent does not.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        help.findViewById(R.id.help_email).performClick();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the original mail intent in EXTRA_INTENT, so the action must still
        // be ACTION_SENDTO.
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, inner.getAction());
    }
}
