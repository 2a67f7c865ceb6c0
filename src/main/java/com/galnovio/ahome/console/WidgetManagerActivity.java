/*
 * Widget variant of LibraryManagerActivity. Its hooks return widget strings, storage path, title
 * drawable and offline type, and it shows the first tab on creation.
 */
package com.galnovio.ahome.console;

import android.os.Bundle;

import com.galnovio.ahome.console.support.ConsoleUtils;

import mobi.callavex.ahome.R;

/**
 * Widget library screen. It feeds the same LibraryManagerActivity hooks as the theme screen, with
 * widget strings, path and offline list type.
 */
public class WidgetManagerActivity extends LibraryManagerActivity {
	/**
	 * Matches the theme screen's URL except for the categoryCord query value.
	 */
	private static final String ONLINE_LIST_URL = "http://store.example/api/ahome/getProductList?version=1&categoryCord=3&orderBy=1$&pageSize=PAGE_SIZE&pagePosition=PAGE_POSITION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Selecting a tab only works once super.onCreate has set up the tab host.
		getTabHost().setCurrentTab(0);
	}

	@Override
	protected String getTab1Indicator() {
		return getString(R.string.console_widget_online);
	}

	@Override
	protected String getTab2Indicator() {
		return getString(R.string.console_widget_offline);
	}

	@Override
	protected String getOnlineListUrl() {
		return ONLINE_LIST_URL;
	}

	@Override
	protected String getLocalLibDir() {
		return ConsoleUtils.getWidgetFilePath();
	}

	@Override
	protected int getTitleBackgroupResId() {
		return R.drawable.console_title_widget_lib;
	}

	@Override
	protected int getOfflineListType() {
		return OFFLINE_ITEM_TYPE_WIDGET;
	}
}
