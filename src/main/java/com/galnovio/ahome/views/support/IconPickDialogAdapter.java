/*
 * Supplies the rows of a picker list of launchable entries, each a DockItem shown as text with an
 * icon on its left. The constructor empties the backing list and fills it with a fixed set of
 * common shortcuts. When defaultIcon is set, it also adds every activity that matches the launcher
 * intent. Titles come from the resolved activity's label where one exists, and from string
 * resources otherwise. getView looks for each icon in turn: the theme's named drawable, then the
 * app's own resources by that name, then a fixed drawable for all-apps, and finally the activity's
 * icon or the platform default.
 */
package com.galnovio.ahome.views.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnovio.ahome.theme.ThemeManager;
import com.galnovio.ahome.theme.support.ThemeRescourcesName;
import com.galnovio.ahome.utils.ResourcesUtils;
import com.galnovio.ahome.utils.Utilities;

import java.util.List;

import mobi.callavex.ahome.R;

public class IconPickDialogAdapter extends ArrayAdapter<DockItem> {
    private LayoutInflater mInflater;
    private ThemeRescourcesName mResName;
    private ThemeManager mThemeManager;
    private Context mContext;

    /**
     * ArrayAdapter keeps items as its backing list, so the clear() and add() calls below change
     * the caller's list, and anything passed in is dropped.
     */
    public IconPickDialogAdapter(Context context, List<DockItem> items, boolean defaultIcon) {
        super(context, 0, items);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mThemeManager = ThemeManager.getInstance(context);
        if (mThemeManager == null) {
            mThemeManager = ThemeManager.getDefault(context);
        }
        // Without any theme manager, mResName stays null, so every shortcut gets a null icon name
        // and getView falls back to activity icons.
        mResName = mThemeManager != null ? mThemeManager.getThemeRescourcesName() : null;

        // Both branches clear first, so the list holds only what this adapter adds, and the
        // shortcuts always come before installed apps.
        if (defaultIcon) {
            clear();
            initCustomAdapter(context);
            initDefaultAdapter(context);
        } else {
            clear();
            initCustomAdapter(context);
        }
    }

    /**
     * Each shortcut follows the same steps: theme icon name, intent, then a title from the
     * activity that would handle the intent. resolveActivityInfo yields null when nothing handles
     * the intent, and the exception then thrown by loadLabel is caught, so the string resource
     * title is used instead.
     */
    private void initCustomAdapter(Context context) {
        PackageManager pm = context.getPackageManager();
        Resources res = context.getResources();
        DockItem item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_DIAL : null;
        item.intent = new Intent(Intent.ACTION_DIAL);

        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_dial);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_SMS : null;
        item.intent = new Intent(Intent.ACTION_MAIN);
        item.intent.addCategory(Intent.CATEGORY_DEFAULT);
        // MAIN with a MIME type but no component, so resolution picks whichever activity declares
        // that type.
        item.intent.setType("vnd.android.cursor.dir/mms");
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_sms);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_CONTACT : null;
        item.intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://contacts/people"));
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_contact);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_MAP : null;
        item.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_map);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_MAIL : null;
        // Intents built from fixed package and class names resolve only when that exact component
        // is installed; otherwise the fallback title applies.
        item.intent = new Intent().setClassName("com.android.email",
                "com.android.email.activity.Welcome");
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_mail);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_SETTINGS : null;
        item.intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_settings);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_GMAIL : null;
        item.intent = new Intent().setClassName("com.google.android.gm",
                "com.google.android.gm.ConversationListActivityGmail");
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_gmail);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_BROWSER : null;
        item.intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.google.com"));
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_browser);
        }
        add(item);

        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_MARKET : null;
        item.intent = new Intent().setClassName("com.android.vending",
                "com.android.vending.AssetBrowserActivity");
        try {
            item.title = item.intent.resolveActivityInfo(pm, 0).loadLabel(pm)
                    .toString();
        } catch (Exception e) {
            item.title = res
                    .getString(R.string.fast_btn_market);
        }
        add(item);
        
        
        // The all-apps entry skips resolution and always uses its string title; getView also gives
        // it a fixed drawable by matching this action.
        item = new DockItem();
        item.iconResName = mResName != null ? mResName.FAST_BTN_ALL_APPS : null;
        item.title = res.getString(R.string.fast_btn_all_apps);
        item.intent = new Intent(Intent.ACTION_ALL_APPS);
        add(item);
    }

    private void initDefaultAdapter(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that shows in a launcher, one entry per activity, in the order the
        // package manager returns them.
        List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
        
        int count = infos.size();
        for(int i = 0; i < count; i++) {
            ResolveInfo info = infos.get(i);
            DockItem item = new DockItem();
            // No theme name, so getView uses the activity's own icon for these rows.
            item.iconResName = null;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // New-task and reset-task-if-needed are the usual launch flags, so starting this
            // intent from a non-activity context opens it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            item.intent = intent;
            item.title = info.activityInfo.loadLabel(pm).toString();
            add(item);
        }
        
    }
    

    /**
     * The row layout must inflate to a TextView, since the view is cast directly and its compound
     * drawable carries the icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DockItem item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_list_item, parent, false);
        }

        TextView textView = (TextView) convertView;
        // The row's tag holds its DockItem, so code given only the view can read the entry back.
        textView.setTag(item);

        textView.setText(item.title);

        Drawable icon = null;

        // A null or empty name skips both named lookups.
        if (!TextUtils.isEmpty(item.iconResName)) {
            icon = mThemeManager.getDrawable(item.iconResName);
            if (icon == null) {
                icon = ResourcesUtils.getDrawable(getContext().getPackageManager(),
                        getContext().getPackageName(), item.iconResName);
            }
        }

        if (icon == null) {
        	// Intents built with setClassName have no action, and equalsIgnoreCase returns false
        	// for null, so they fall through to the activity icon.
        	if (Intent.ACTION_ALL_APPS.equalsIgnoreCase(item.intent.getAction())) {
        		icon = mContext.getResources().getDrawable(R.drawable.fast_btn_all_apps);
        	} else {
        		final PackageManager packageManager = getContext().getPackageManager();
	            try {
	                // getActivityIcon throws NameNotFoundException when the intent's activity is
	                // missing, and the generic default icon is used then.
	                icon = packageManager.getActivityIcon(item.intent);
	            } catch (PackageManager.NameNotFoundException e) {
	                icon = packageManager.getDefaultActivityIcon();
	            }
        	}
        }

        // Every icon, whatever its source, goes through Utilities.createIconThumbnail before being
        // placed left of the text with its intrinsic bounds.
        icon = Utilities.createIconThumbnail(icon, getContext());
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return convertView;
    }
}
