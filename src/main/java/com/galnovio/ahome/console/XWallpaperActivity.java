/*
 * Settings screen for automatic wallpaper changes, with an enable checkbox, a radio group choosing
 * when the wallpaper changes, and eight keyword checkboxes. initView loads each widget from
 * PrefManager, and the enable switch also enables or disables the two expand bars holding the
 * other options. Every keyword change rebuilds one space-separated keyword string from the checked
 * boxes' texts and saves it. It also saves each box's state in SharedPreferences under a key built
 * from its view id, which restoreKeywordCheckBoxsStatus reads back on the next start.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.galnovio.ahome.console.view.ExpandBar;
import com.galnovio.ahome.console.view.MyRadioGroup;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.wallpaper.WallpaperChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import mobi.callavex.ahome.R;

public class XWallpaperActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
        MyRadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String LOG_TAG = XWallpaperActivity.class.getSimpleName();
    private static final boolean LOGD = true;

    private PrefManager mPrefManager;
    private MyRadioGroup mXWallpaperInterval;
    private CheckBox mKeyword1, mKeyword2, mKeyword3, mKeyword4, mKeyword5, mKeyword6, mKeyword7, mKeyword8;
    /**
     * Holds the keyword boxes in keyword1 to keyword8 order, which is the order their texts appear
     * in the keyword string.
     */
    private List<CheckBox> mKeywordCheckBoxs = new ArrayList<CheckBox>(8);

    private CheckBox mXWallpaperEnable;
    private ExpandBar mKeywordLayout, mIntervalLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_xwallpaper);
        // Clears the cached PrefManager before fetching it, so mPrefManager is the instance
        // returned after the clear.
        PrefManager.getInstance(this).clearInstance();
        mPrefManager = PrefManager.getInstance(this);
        initView();
    }

    private void initView() {
        mKeywordLayout = (ExpandBar) findViewById(R.id.console_xwallpaper_interval_expandbar);
        mIntervalLayout = (ExpandBar) findViewById(R.id.console_xwallpaper_keyword_expandbar);
        // Both expand bars start enabled only when the feature is on, matching what the enable
        // checkbox later toggles.
        mKeywordLayout.setEnabled(mPrefManager.isXWallpaperEnable());
        mIntervalLayout.setEnabled(mPrefManager.isXWallpaperEnable());

        findViewById(R.id.console_xwallpaper_text).setOnClickListener(this);

        mXWallpaperEnable = (CheckBox) findViewById(R.id.console_xwallpaper_enable);
        // The checked state is set before the listener is attached, so the stored value is not
        // written back at start-up.
        mXWallpaperEnable.setChecked(mPrefManager.isXWallpaperEnable());
        mXWallpaperEnable.setOnCheckedChangeListener(this);

        mXWallpaperInterval = (MyRadioGroup) findViewById(R.id.console_xwallpaper_interval);
        mXWallpaperInterval.setOnCheckedChangeListener(this);
        // Any value that is not one of the intervals shows the one-hour button.
        long xwallpaperInterval = mPrefManager.getXWallpaperInterval();
        int checkedResId = R.id.console_xwallpaper_interval_by_1_hour;
        if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_MIN) {
            checkedResId = R.id.console_xwallpaper_interval_by_1_min;
        } else if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_HOUR) {
            checkedResId = R.id.console_xwallpaper_interval_by_1_hour;
        } else if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_DAY) {
            checkedResId = R.id.console_xwallpaper_interval_by_1_day;
        } else if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_SCREEN_ON) {
            checkedResId = R.id.console_xwallpaper_interval_by_waking_up;
        } else if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_POWER_ON) {
            checkedResId = R.id.console_xwallpaper_interval_by_power_on;
        } else if (xwallpaperInterval == WallpaperChangeReceiver.XWALLPAPER_INTERVAL_MANUALLY) {
            checkedResId = R.id.console_xwallpaper_interval_by_manually;
        }
        mXWallpaperInterval.setChecked(checkedResId);

        mKeyword1 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_1);
        mKeywordCheckBoxs.add(mKeyword1);
        mKeyword2 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_2);
        mKeywordCheckBoxs.add(mKeyword2);
        mKeyword3 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_3);
        mKeywordCheckBoxs.add(mKeyword3);
        mKeyword4 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_4);
        mKeywordCheckBoxs.add(mKeyword4);
        mKeyword5 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_5);
        mKeywordCheckBoxs.add(mKeyword5);
        mKeyword6 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_6);
        mKeywordCheckBoxs.add(mKeyword6);
        mKeyword7 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_7);
        mKeywordCheckBoxs.add(mKeyword7);
        mKeyword8 = (CheckBox) findViewById(R.id.console_xwallpaper_keyword_8);
        mKeywordCheckBoxs.add(mKeyword8);
        // Must run after all eight boxes are in the list, since it only walks mKeywordCheckBoxs.
        restoreKeywordCheckBoxsStatus();
    }

    /**
     * Loads each keyword box from SharedPreferences, defaulting to checked when no value is
     * stored. Listeners are removed first and reattached last, so these setChecked calls do not
     * run mKeywordCheckedChangeListener. Otherwise each box would rebuild the keyword, save every
     * state and possibly show the empty-keyword toast.
     */
    private void restoreKeywordCheckBoxsStatus() {
        SharedPreferences sp = PrefManager.getInstance(this).getPref();
        int size = mKeywordCheckBoxs.size();
        for (int i = 0; i < size; i++) {
            mKeywordCheckBoxs.get(i).setOnCheckedChangeListener(null);
        }
        for (int i = 0; i < size; i++) {
            CheckBox checkBox = mKeywordCheckBoxs.get(i);
            checkBox.setChecked(sp.getBoolean(getKeyByResId(checkBox.getId()), true));
        }
        for (int i = 0; i < size; i++) {
            CheckBox checkBox = mKeywordCheckBoxs.get(i);
            checkBox.setOnCheckedChangeListener(mKeywordCheckedChangeListener);
        }
    }

    /**
     * Writes the checked state of every box in the list through one editor; commit blocks until
     * the values are written.
     */
    private void saveKeywordCheckBoxsStatus() {
        SharedPreferences.Editor editor = PrefManager.getInstance(this).getPref().edit();
        int size = mKeywordCheckBoxs.size();
        for (int i = 0; i < size; i++) {
            CheckBox checkBox = mKeywordCheckBoxs.get(i);
            editor.putBoolean(getKeyByResId(checkBox.getId()), checkBox.isChecked());
        }
        editor.commit();
    }

    /**
     * The key embeds the integer view id as decimal text after the prefix, so a stored state is
     * found again only while the box keeps the same id.
     */
    private String getKeyByResId(int resId) {
        return "console_xwallpaper_keyword_" + resId;
    }

    /**
     * Shared by all keyword boxes: any single toggle recomputes the whole keyword string from
     * every box and saves every box's state, not just the changed one.
     */
    private CompoundButton.OnCheckedChangeListener mKeywordCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPrefManager.setXWallpaperKeyword(getKeyword());

            String keyword = mPrefManager.getXWallpaperKeyword();
            // When the stored keyword comes back empty, as getKeyword yields when no box is
            // checked, a hint toast appears; the empty value has still been saved.
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(XWallpaperActivity.this, R.string.x_wallpaper_keyword_null_hits, Toast.LENGTH_SHORT).show();
            }

            if (LOGD) {
                Log.d(LOG_TAG, "save xwallpaper keyword:" + getKeyword());
            }

            saveKeywordCheckBoxsStatus();
        }
    };

    /**
     * Joins the texts of checked boxes in list order, each followed by one space. With only boxes
     * 1 and 3 checked and texts A and C, the result is "A C " with a trailing space; no checked
     * box gives the empty string.
     */
    private String getKeyword() {
        int size = mKeywordCheckBoxs.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            CheckBox checkBox = mKeywordCheckBoxs.get(i);
            if (checkBox.isChecked()) {
                stringBuilder.append(checkBox.getText());
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only the enable checkbox is handled here, because keyword boxes use
     * mKeywordCheckedChangeListener instead. Turning it off disables both expand bars but leaves
     * the stored interval and keywords untouched.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.console_xwallpaper_enable:
                mPrefManager.setXWallpaperEnable(isChecked);
                mKeywordLayout.setEnabled(isChecked);
                mIntervalLayout.setEnabled(isChecked);
                if (LOGD) {
                    Log.d(LOG_TAG, "XWallpaper Enable:" + isChecked);
                }
        }
    }

    /**
     * Maps the button id to an interval constant and stores it. An unknown id falls back to one
     * hour, the same default initView shows for an unknown stored interval. Events from any other
     * group are ignored.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup myRadioGroup, CompoundButton buttonView, boolean isChecked) {
        if (myRadioGroup.getId() == R.id.console_xwallpaper_interval) {
            long xwallpaperInterval;
            switch (buttonView.getId()) {
                case R.id.console_xwallpaper_interval_by_1_min:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_MIN;
                    break;
                case R.id.console_xwallpaper_interval_by_1_hour:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_HOUR;
                    break;
                case R.id.console_xwallpaper_interval_by_1_day:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_DAY;
                    break;
                case R.id.console_xwallpaper_interval_by_waking_up:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_SCREEN_ON;
                    break;
                case R.id.console_xwallpaper_interval_by_power_on:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_POWER_ON;
                    break;
                case R.id.console_xwallpaper_interval_by_manually:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_MANUALLY;
                    break;
                default:
                    xwallpaperInterval = WallpaperChangeReceiver.XWALLPAPER_INTERVAL_1_HOUR;
                    break;
            }

            mPrefManager.setXWallpaperInterval(xwallpaperInterval);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (LOGD) {
            Log.e(LOG_TAG, "mXWallpaperEnable.isChecked()=" + mXWallpaperEnable.isChecked());
        }
        switch (id) {
            case R.id.console_xwallpaper_text:
                if (null != mXWallpaperEnable) {
                    // Tapping the label toggles the checkbox, which then runs onCheckedChanged as
                    // a direct tap would.
                    mXWallpaperEnable.setChecked(!mXWallpaperEnable.isChecked());
                }
                break;

        }
    }
}
