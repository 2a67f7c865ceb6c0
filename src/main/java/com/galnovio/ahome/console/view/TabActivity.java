/*
 * Gives a tabbed activity access to its TabHost, found by id tabhost; the cast requires that view
 * to be this package's TabHost.
 */
package com.galnovio.ahome.console.view;

import android.app.ActivityGroup;

import mobi.callavex.ahome.R;

/**
 * An activity whose content holds a TabHost (id tabhost); each tab runs an activity of its own
 * inside this one.
 */
public class TabActivity extends ActivityGroup {

    public TabHost getTabHost() {
        return (TabHost) findViewById(R.id.tabhost);
    }
}
