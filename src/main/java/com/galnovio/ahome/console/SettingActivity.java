/*
 * Settings screen that shows and edits launcher preferences: whether the launcher is the default
 * home, the dock style, the screen count, and backup or restore of all settings. onCreate fetches
 * PrefManager, and initView copies stored values into the widgets before attaching listeners;
 * after that each user change is written straight back through PrefManager and PrefUtils. Backup
 * and restore run on AsyncTasks that disable both buttons until the task ends, and both use the
 * newest backup file found on external storage. After a successful restore the widgets are
 * refreshed from the restored preferences.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.console.view.ScreenNumSetView;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.preference.PrefUtils;
import com.galnovio.ahome.utils.AndroidSystemUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mobi.callavex.ahome.R;

public class SettingActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String LOG_TAG = SettingActivity.class.getSimpleName();
    private static final boolean LOGD = false;

    private PrefManager mPrefManager;
    private CheckBox mSetaHomeDefault;
    private TextView mLastBackupTime;

    private RadioButton mAndroidStyleButton;
    private RadioButton mIphoneStyleButton;
    private Button mBackup, mRestore;
    private ScreenNumSetView mScreenNumSetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_setting);
        // The cached PrefManager instance is cleared first, so mPrefManager is the instance handed
        // out after that clear, obtained with the application context rather than the activity.
        PrefManager.getInstance(this).clearInstance();
        mPrefManager = PrefManager.getInstance(getApplicationContext());
        initView();
    }

    private void initView() {

        findViewById(R.id.console_set_ahome_default_text).setOnClickListener(this);
        mSetaHomeDefault = (CheckBox) findViewById(R.id.console_set_ahome_default);
        // The system's answer on whether this launcher is the default home wins: if PrefManager's
        // stored flag disagrees, the flag is overwritten before the checkbox shows the value.
        boolean defaultHome = PrefUtils.isDefaultHome(SettingActivity.this);
        if (defaultHome != mPrefManager.isAsDefaultHome()) {
            mPrefManager.setAsDefaultHome(defaultHome);
        }
        // The state is set before the listener is attached, so filling the checkbox does not run
        // onCheckedChanged and write the value back.
        mSetaHomeDefault.setChecked(defaultHome);
        mSetaHomeDefault.setOnCheckedChangeListener(this);

        mAndroidStyleButton = (RadioButton) findViewById(R.id.console_setting_layout_ahome);
        mIphoneStyleButton = (RadioButton) findViewById(R.id.console_setting_layout_ihome);
        // Styles compare case-insensitively; a stored style matching neither constant leaves both
        // radio buttons unchecked.
        if (PrefManager.DOCK_STYLE_AHOME.equalsIgnoreCase(mPrefManager.getStyle())) {
            mAndroidStyleButton.setChecked(true);
        } else if (PrefManager.DOCK_STYLE_CLASSIC.equalsIgnoreCase(mPrefManager.getStyle())) {
            mIphoneStyleButton.setChecked(true);
        }
        // Listeners are attached only after the initial check, so the start-up state shows no
        // style toast.
        mAndroidStyleButton.setOnCheckedChangeListener(this);
        mIphoneStyleButton.setOnCheckedChangeListener(this);

        mLastBackupTime = (TextView) findViewById(R.id.console_setting_backup_last_time);
        updateLastBackupTime();
        mBackup = (Button) findViewById(R.id.console_setting_backup_backup);
        mBackup.setOnClickListener(this);
        mRestore = (Button) findViewById(R.id.console_setting_backup_restore);
        mRestore.setOnClickListener(this);

        mScreenNumSetView = (ScreenNumSetView) findViewById(R.id.console_setting_srceen_num);
        mScreenNumSetView.setScreenNum(mPrefManager.getScreenCount());
        // On each change the count is read back from the view instead of using newValue. It is
        // then stored, and Launcher is flagged to resync its screen count.
        mScreenNumSetView.setOnScreenNumChange(new ScreenNumSetView.OnScreenNumChangeListener() {
            @Override
            public void OnScreenNumChange(int newValue, int oldValue) {
                int screenNum = mScreenNumSetView.getScreenNum();
                mPrefManager.setScreenCount(screenNum);
                Launcher.setIsSyncScreenCount(true);
            }
        });
    }

    /**
     * Handles the default-home checkbox and the two style radio buttons. The default-home flag is
     * written to both PrefManager and PrefUtils, so the two agree when initView compares them on
     * the next start.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.console_set_ahome_default:
                mPrefManager.setAsDefaultHome(isChecked);
                PrefUtils.setAsDefaultHome(SettingActivity.this, isChecked);
                break;
            case R.id.console_setting_layout_ahome:
                if (isChecked) {
                    // Each style button clears the other by hand. That clear runs this method
                    // again with isChecked false, which the if skips, so only the newly picked
                    // style is stored and toasted.
                    mIphoneStyleButton.setChecked(false);
                    mPrefManager.setStyle(PrefManager.DOCK_STYLE_AHOME);
                    Toast toast = Toast.makeText(SettingActivity.this,
                            getString(
                                    R.string.setting_style_success,
                                    getString(R.string.android_style)
                            ),
                            1000
                    );
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.console_setting_layout_ihome:
                if (isChecked) {
                    mAndroidStyleButton.setChecked(false);
                    mPrefManager.setStyle(PrefManager.DOCK_STYLE_CLASSIC);
                    Toast toast = Toast.makeText(SettingActivity.this,
                            getString(
                                    R.string.setting_style_success,
                                    getString(R.string.iphone_style)
                            ),
                            1000
                    );
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches the backup button, the restore button and the default-home label. Both storage
     * actions need external storage first; without it only a warning toast appears.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.console_setting_backup_backup:

                if (AndroidSystemUtils.HasExternalStorage()) {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            Toast toast = Toast.makeText(
                                    SettingActivity.this,
                                    R.string.backup_hits, Toast.LENGTH_SHORT
                            );
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                            mBackup.setText(R.string.backuping);
                            // Both buttons are disabled while the task runs, so a backup and a
                            // restore cannot be started together; onPostExecute enables them again
                            // on either result.
                            mBackup.setEnabled(false);
                            mRestore.setEnabled(false);
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                // The cache is cleared before all settings are written to the file
                                // from PrefUtils.getBackFile. Only an IOException is turned into a
                                // false result, which leads to the failure toast.
                                PrefUtils.ClearCache(SettingActivity.this);
                                PrefUtils.BackupAllSetting(SettingActivity.this, PrefUtils.getBackFile());
                                return true;
                            } catch (IOException e) {
                                return false;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            mBackup.setText(R.string.backup);
                            mBackup.setEnabled(true);
                            mRestore.setEnabled(true);

                            if (result) {
                                Toast toast = Toast.makeText(
                                        SettingActivity.this,
                                        R.string.backup_success, Toast.LENGTH_SHORT
                                );
                                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();

                                // The file just written is now the newest one, so the label picks
                                // up its modification time.
                                updateLastBackupTime();
                            } else {
                                Toast toast = Toast.makeText(
                                        SettingActivity.this,
                                        R.string.backup_fail, Toast.LENGTH_SHORT
                                );
                                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }
                        }
                    }.execute();

                } else {
                    Toast toast = Toast.makeText(
                            SettingActivity.this,
                            R.string.waring_no_sdcard, Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.console_setting_backup_restore:
                if (AndroidSystemUtils.HasExternalStorage()) {
                    // The backup with the latest modification time is the one restored; null means
                    // none was found.
                    final File backfile = getBackFileListFormSdcard();
                    if (backfile == null) {
                        Toast toast = Toast.makeText(
                                SettingActivity.this,
                                R.string.restore_fail_no_file, Toast.LENGTH_SHORT
                        );
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected void onPreExecute() {
                                mRestore.setText(R.string.restoring);
                                mBackup.setEnabled(false);
                                mRestore.setEnabled(false);
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                try {
                                    PrefUtils.RestoreAllPreference(SettingActivity.this, backfile);
                                    return true;
                                } catch (IOException e) {
                                    return false;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                mRestore.setText(R.string.restore);
                                mBackup.setEnabled(true);
                                mRestore.setEnabled(true);
                                if (result) {
                                    Toast toast = Toast.makeText(
                                            SettingActivity.this,
                                            R.string.restore_success, Toast.LENGTH_SHORT
                                    );
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();

                                    // Reload flags for theme and items are raised. The restored
                                    // default-home flag is pushed through PrefUtils before the
                                    // checkbox reads the system answer back.
                                    updateLastBackupTime();
                                    PrefManager prefManager = PrefManager.getInstance(SettingActivity.this);
                                    prefManager.setShouldReloadTheme(true);
                                    prefManager.setShouldReloadItem(true);
                                    PrefUtils.setAsDefaultHome(SettingActivity.this, prefManager.isAsDefaultHome());
                                    // Listeners are attached at this point, so each setChecked
                                    // here that changes a widget's state runs onCheckedChanged.
                                    // That stores the value again and, for a style button, shows
                                    // the style toast.
                                    mSetaHomeDefault.setChecked(PrefUtils.isDefaultHome(SettingActivity.this));
                                    if (PrefManager.DOCK_STYLE_AHOME.equalsIgnoreCase(mPrefManager.getStyle())) {
                                        mAndroidStyleButton.setChecked(true);
                                    } else if (PrefManager.DOCK_STYLE_CLASSIC.equalsIgnoreCase(mPrefManager.getStyle())) {
                                        mIphoneStyleButton.setChecked(true);
                                    }
                                    mScreenNumSetView.setScreenNum(mPrefManager.getScreenCount());
                                    prefManager.setSyncDatabase(false);
                                } else {
                                    Toast toast = Toast.makeText(
                                            SettingActivity.this,
                                            R.string.restore_fail_unkown_error, Toast.LENGTH_SHORT
                                    );
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                }
                            }
                        }.execute();
                    }
                } else {
                    Toast toast = Toast.makeText(
                            SettingActivity.this,
                            R.string.waring_no_sdcard, Toast.LENGTH_SHORT
                    );
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.console_set_ahome_default_text:
                // Tapping the label toggles the checkbox, which then goes through onCheckedChanged
                // like a direct tap.
                mSetaHomeDefault.setChecked(!mSetaHomeDefault.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Shows the modification time of the newest backup file, formatted as year-month-day plus
     * 24-hour hours:minutes in the default time zone, or the no-backup text when no file exists.
     */
    private void updateLastBackupTime() {
        String str;
        File file = getBackFileListFormSdcard();
        if (file != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lastbacktime = file.lastModified();
            str = getString(R.string.last_backup_time, sdf.format(new Date(
                    lastbacktime)));
        } else {
            str = getString(R.string.last_backup_time,
                    getString(R.string.no_backup));
        }
        mLastBackupTime.setText(str);
    }

    /**
     * Returns the most recently modified backup file, or null for an empty list. The list from
     * PrefUtils is sorted in place, newest first.
     */
    private File getBackFileListFormSdcard() {
        List<File> files = PrefUtils.getBackFileListFormSdcard();
        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File object1, File object2) {
                long lm1 = object1.lastModified();
                long lm2 = object2.lastModified();
                // Descending order: with lastModified 200 for object1 and 100 for object2 the
                // result is -1, so object1 comes first. Equal times give 0, and the stable sort
                // keeps their relative order.
                return (lm1 > lm2) ? -1 : ((lm1 < lm2) ? 1 : 0);
            }
        });
        return files != null && files.size() > 0 ? files.get(0) : null;
    }

}
