/*
 * Builds a two-tab library screen: an online list and an offline list. Both tabs start with the
 * same three extras: item type, local library dir and list URL, all taken from abstract hooks a
 * subclass supplies. The title bar shows a background image when the subclass returns a positive
 * resource id; otherwise it shows the activity title text.
 */
package com.galnovio.ahome.console;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galnovio.ahome.console.view.TabActivity;
import com.galnovio.ahome.console.view.TabHost;

import mobi.callavex.ahome.R;

public abstract class LibraryManagerActivity extends TabActivity {
	
	/**
	 * Item type values sent in OFFLINE_ITEM_TYPE; the detail screen compares the extra against
	 * these two.
	 */
	public static final int OFFLINE_ITEM_TYPE_THEME = 1;
	public static final int OFFLINE_ITEM_TYPE_WIDGET = 2;
	
	
	/**
	 * Extra keys; the detail screen reads OFFLINE_ITEM_TYPE and LOCAL_LIB_DIR by these names.
	 */
	public static final String LOCAL_LIB_DIR = "local_lib_dir";
	
    public static final String OFFLINE_ITEM_TYPE = "offline_item_type";
    
    public static final String URL = "online_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_console_library_manager);

        int bgResId = getTitleBackgroupResId();
        // Zero or a negative value means no background image, so the title text is used instead.
        if (bgResId > 0) {
        	findViewById(R.id.console_title_txt).setBackgroundResource(bgResId);
        } else {
            ((TextView) findViewById(R.id.console_title_txt)).setText(getTitle());
        }
        
        TabHost tabs = getTabHost();

        Intent intent = new Intent(this, OnlineLibListActivity.class);
        TabHost.TabSpec spec = tabs.newTabSpec("tab1");
        
        intent.putExtra(OFFLINE_ITEM_TYPE, getOfflineListType());
        intent.putExtra(LOCAL_LIB_DIR, getLocalLibDir());
        intent.putExtra(URL, getOnlineListUrl());
        
        spec.setContent(intent);
        spec.setIndicator(getTab1Indicator());
        tabs.addTab(spec);
        
        Intent offlineIntent = new Intent(this, OfflineLibListActivity.class);
        spec = tabs.newTabSpec("tab2");
        spec.setContent(offlineIntent);
        
        offlineIntent.putExtra(OFFLINE_ITEM_TYPE, getOfflineListType());
        offlineIntent.putExtra(LOCAL_LIB_DIR, getLocalLibDir());
        offlineIntent.putExtra(URL, getOnlineListUrl());
        
        spec.setIndicator(getTab2Indicator());
        tabs.addTab(spec);

        tabs.setup();
        // Opens on the first tab, the online list.
        tabs.setCurrentTab(0);
        
    }
    
    
    /**
     * Value sent as OFFLINE_ITEM_TYPE to both tabs.
     */
    protected abstract int getOfflineListType();
    
    protected abstract String getLocalLibDir();
    
    protected abstract String getOnlineListUrl();
    
    protected abstract String getTab1Indicator();
    
    protected abstract String getTab2Indicator();
    
    /**
     * Resource id for the title background; return 0 or less to show the title text.
     */
    protected abstract int getTitleBackgroupResId();

}
