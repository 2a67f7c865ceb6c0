/*
 * Backs up and restores the launcher's private data, and controls whether the launcher is the
 * system's preferred home screen. A backup can be a single file, a whole directory, or a zip of
 * the entire app data directory (the parent of getFilesDir()) written into the external storage
 * folder aHome/backup. A restore unzips such a file back into that directory after dropping the
 * cached PrefManager. getBackFile builds a timestamped target path, and getBackFileListFormSdcard
 * lists the existing .ap files oldest first. All copy helpers rest on copyFile, and copyDir
 * recurses through subdirectories.
 */
package com.galnovio.ahome.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.utils.ZipFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 对Preference以及Launcher DB的备份还原类
 */
public class PrefUtils {

    // 数据库备份文件名
    public static final String DATABASE_NAME_BACKUP = "launcher_backup.db";

    // 偏好设置文件名称
    private static final String SHARED_PREFS_DIR_NAME = "shared_prefs";
    /**
     * Relative to the app data directory, not to getFilesDir(): callers prepend
     * getFilesDir().getParent(), so this resolves to the named XML file inside shared_prefs under
     * the data directory.
     */
    private static final String PREFERENCE_FILE_NAME = SHARED_PREFS_DIR_NAME
            + "/" + "mobi.callavex.ahome_preferences.xml";

    // 存放备份文件的SD卡路径
    private static final String PREF_BACKUP_PTAH = Environment
            .getExternalStorageDirectory()
            + File.separator + "aHome/backup";

    /**
     * 清理Launcher的缓存
     *
     * @param context
     * @throws IOException
     */
    public static void ClearCache(Context context) throws IOException {

        File cacheDir = context.getCacheDir();
        // Removes the cache directory itself as well as its contents, because deleteDir deletes
        // the root after its children.
        deleteDir(cacheDir);

    }

    /**
     * Depth-first delete: children go before their parent because File.delete only removes empty
     * directories; a path that does not exist is skipped, and failed deletes are not reported.
     */
    private static void deleteDir(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i]);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    // 设置launcher成为默认Home
    public static void setAsDefaultHome(Context context, boolean isDefault) {
        final PackageManager pm = context.getPackageManager();

        // 清除所有launcher的默认设置
        clearDefaultHome(context);

        if (isDefault) {
            // 设置当前应用为home
            final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            final List<ResolveInfo> resolves = pm.queryIntentActivities(homeIntent, 0);

            // Every activity that answers the home intent goes into the set, so the preference
            // registered below makes the system pick Launcher whenever the choice is among exactly
            // these candidates.
            final ComponentName[] set = new ComponentName[resolves.size()];
            for (int i = 0; i < set.length; i++) {
                final ResolveInfo info = resolves.get(i);
                set[i] = new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
            }
            final ComponentName cn = new ComponentName(context, Launcher.class);
            pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, cn);
        }
    }

    // 取消默认Home
    public static boolean clearDefaultHome(Context context) {
        final PackageManager pm = context.getPackageManager();

        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // 获得所有可能作为Home的Launcher的包
        final List<ResolveInfo> resolves = pm.queryIntentActivities(homeIntent, 0);

        // 清除各个Launcher的默认设置
        for (int i = 0; i < resolves.size(); i++) {
            final ResolveInfo info = resolves.get(i);
            final ActivityInfo homeApp = info.activityInfo;
            // clearPackagePreferredActivities removes every preferred-activity entry owned by each
            // home package, not only its home entry.
            pm.clearPackagePreferredActivities(homeApp.packageName);
        }
        // Always returns false, whatever was cleared, so callers cannot learn from it whether
        // anything changed.
        return false;
    }

    // 是否当前应用为默认Home
    public static boolean isDefaultHome(Context context) {

        final PackageManager pm = context.getPackageManager();

        final List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        final List<ComponentName> prefList = new ArrayList<ComponentName>();
        // Filtering by this package returns only preferences whose component is in this app; the
        // loop then requires the component to be exactly the Launcher class, so another activity
        // of the same package does not count.
        pm.getPreferredActivities(intentList, prefList, context.getPackageName());
        // Check for the best match
        for (int i = 0; i < prefList.size(); i++) {
            final ComponentName cn = prefList.get(i);
            if (context.getPackageName().equals(cn.getPackageName())
                    && Launcher.class.getName().equals(cn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // 仅仅进行Launcher数据库文件备份
    public static void CopyLauncherSettingDatabase(Context context, File destFile)
            throws IOException {
        // getDatabasePath resolves the name inside the app's databases directory whether or not
        // the file exists; if it is missing, copyFile fails with an IOException when it opens the
        // input stream.
        File dataFile = context.getDatabasePath("launcher.db");
        copyFile(dataFile, destFile);
    }

    // 进行Preference偏好文件备份
    public static void CopyLauncherPreference(Context context, File destFile) throws IOException {
        // The preference file is read by path rather than through SharedPreferences, so the copy
        // holds whatever was last written to disk.
        File preferenceFile = new File(context.getFilesDir().getParent() + File.separator
                + PREFERENCE_FILE_NAME);
        copyFile(preferenceFile, destFile);

    }

    // 把Launcher相关的所有生成的数据库文件都备份
    public static void CopyAllDatabase(Context context, File destDir) throws IOException {
        File dataFile = context.getDatabasePath("launcher.db");
        // The parent of launcher.db is the databases directory, so every database file there, and
        // any companion files beside it, is copied into destDir.
        copyDir(dataFile.getParentFile(), destDir);
    }

    // 把Launcher相关的所有生成的Preference均备份
    public static void CopyAllPreference(Context context, File destDir) throws IOException {
        File preferenceDir = new File(context.getFilesDir().getParent() + File.separator
                + SHARED_PREFS_DIR_NAME);
        copyDir(preferenceDir, destDir);
    }

    /**
     * 把与Launcher相关的所有文件(包括数据库文件，Preference文件，布局文件，快捷图标文件等)打包成一个备份文件
     *
     * @param context
     * @param backfile
     * @throws IOException
     */
    public static void BackupAllSetting(Context context, File backfile) throws IOException {

        File dataDir = new File(context.getFilesDir().getParent());
        // The zip covers every subdirectory of the app data directory, not just databases and
        // preferences.
        ZipFileUtils.ZipFileOrDir(dataDir, backfile);
        // 写入当前的备份文件的校验和
        WriteChecksumToBackupFile(backfile);

    }

    /**
     * 从备份文件里，还原相关的Preference等信息(包括数据库文件，Preference文件，布局文件，快捷图标文件等全部)
     *
     * @param context
     * @param backfile
     * @throws IOException
     */
    public static void RestoreAllPreference(Context context, File backfile) throws IOException {
        File preferenceDir = new File(context.getFilesDir().getParent());

        // Both checks run before anything is changed, so a bad argument leaves the PrefManager
        // instance and the data directory untouched; InvalidParameterException is unchecked, so a
        // caller catching only IOException will not catch it.
        if (!backfile.exists()) {
            throw new InvalidParameterException("the backfile is not exists");
        }

        if (!IsBackupFile(backfile)) {
            throw new InvalidParameterException("the invalid backfile");
        }

        // 还原备份后需要重新加载偏好设置
        PrefManager.getInstance(context).clearInstance();
        
        // Extraction happens only after both checks have passed and clearInstance has been called.
        ZipFileUtils.UnZipToDir(backfile, preferenceDir);

    }

    // 写入备份文件的校验和，目前为空实现
    private static void WriteChecksumToBackupFile(File file) throws IOException {

    }

    // 验证当前的备份文件是否有效，目前所有文件均视为有效
    public static boolean IsBackupFile(File backfile) {

        return true;

    }

    public static File getBackFile() {

        File file = new File(PREF_BACKUP_PTAH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 以日期命名的备份文件
        String backFileName = "aPref_" + new SimpleDateFormat("MMddkkmm").format(new Date()) + ".ap";

        // The name is month, day, hour (kk, from 1 to 24) and minute, so on 7 March at 00:05 it is
        // aPref_03072405.ap; it has no year or seconds, so two calls in the same minute return the
        // same path.
        return new File(PREF_BACKUP_PTAH + File.separator + backFileName);
    }

    /**
     * Returns the .ap files in the backup folder sorted oldest first, or an empty ArrayList when
     * the folder is missing; the list built by Arrays.asList on the found path is fixed-size, so
     * callers cannot add to it or remove from it.
     */
    public static List<File> getBackFileListFormSdcard() {
        List<File> list = null;
        File path = new File(PREF_BACKUP_PTAH);

        if (path.isDirectory() && path.exists()) {

            final File[] files = path.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    boolean accepted = false;
                    boolean isDirectory = new File(dir, filename).isDirectory();
                    // lastIndexOf takes only the final extension: report.ap matches, report.ap.bak
                    // yields .bak and is rejected, and a name with no dot is rejected outright;
                    // the match ignores case, so BACKUP.AP also counts.
                    int dotIndex = filename.lastIndexOf('.');
                    if (isDirectory || dotIndex < 0) {
                        // 不是备份文件
                        accepted = false;
                    } else {
                        // 判断扩展名是否为备份文件
                        String str = filename.substring(dotIndex, filename
                                .length());
                        accepted = ".ap".equalsIgnoreCase(str)
                                && IsBackupFile(new File(dir, filename));

                    }
                    return accepted;
                }
            });

            // 按修改时间升序排列
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // The long timestamps are subtracted and only the sign is returned, which
                    // avoids the overflow an int cast of the difference could cause; e.g. 5000 and
                    // 2000 give a diff of 3000 and a result of 1, so the newer file sorts later.
                    long diff = object1.lastModified() - object2.lastModified();
                    return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
                }
            });

            list = Arrays.asList(files);

        } else {
            list = new ArrayList<File>();
        }

        return list;
    }

    // 把AHome包中的Raw资源文件复制到Launcher中
    public static void CopyRawResToFile(Context context, int raw, File desFile) throws IOException {

        // Streams the raw resource into desFile in 512-byte chunks, creating or truncating the
        // file; if opening the output fails, the finally block still closes the input.
        final InputStream in = context.getResources().openRawResource(raw);
        FileOutputStream os = null;
        try {
            byte[] buffer = new byte[512];
            int byteCount = 0;
            os = new FileOutputStream(desFile);
            // 循环从输入流读取 buffer字节
            while ((byteCount = in.read(buffer)) != -1) {
                // 将读取的输入流写入到输出流
                os.write(buffer, 0, byteCount);
            }
        } finally {
            // Errors raised while flushing or closing are swallowed, so a failure at this stage
            // never reaches the caller.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                in.close();
            } catch (IOException e) {
            }

        }

    }

    /**
     * 复制文件夹
     *
     * @param srcDir
     * @param destDir
     * @throws IOException
     */
    private static void copyDir(File srcDir, File destDir) throws IOException {

        // Because the destination is created first, the check below fails only when srcDir is not
        // a directory, or destDir already exists as a plain file or could not be created.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        if (!srcDir.isDirectory() || !destDir.isDirectory()) {
            throw new InvalidParameterException("the src and dest file must be a directory");
        }

        final File[] files = srcDir.listFiles();

        final int count = files.length;
        for (int i = 0; i < count; i++) {
            File file = files[i];
            // The copy mirrors the source tree by name; a subdirectory recurses, and that
            // recursive call creates its own destination directory.
            final File destFile = new File(destDir.getPath() + File.separator + file.getName());
            if (file.isFile()) {
                copyFile(file, destFile);
            } else {
                copyDir(file, destFile);
            }
        }
    }

    /**
     * 复制文件
     *
     * @param srcFile
     * @param destFile
     * @throws IOException
     */
    private static void copyFile(File srcFile, File destFile) throws IOException {

        // Creates or truncates destFile and copies in 1024-byte chunks; srcFile must exist, or
        // FileInputStream throws before anything is written.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];

            int i;
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
        } finally {
            // The input is closed first, then the output.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

}
