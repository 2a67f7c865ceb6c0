/*
 * Implements a three-button dock bar (left, middle, right) whose buttons each carry a DockItem
 * that holds an intent, an icon resource name and a title. bindDataToView reads each button's
 * saved item from shared preferences or falls back to a built-in default, then stores the item as
 * the view's tag. Clicks read that tag back to launch the intent or toggle the app drawer.
 * Long-pressing a side button opens IconPickDialog; the chosen item is written to preferences and
 * the buttons are rebound when the dialog is dismissed. Touch and focus change the level of the
 * item list's background, and applyTheme reloads that background and the icons for a new theme.
 */
package com.galnovio.ahome.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.preference.PrefManager;
import com.galnovio.ahome.theme.IThemable;
import com.galnovio.ahome.theme.ThemeManager;
import com.galnovio.ahome.theme.support.ThemeRescourcesName;
import com.galnovio.ahome.utils.AndroidSystemUtils;
import com.galnovio.ahome.utils.ResourcesUtils;
import com.galnovio.ahome.views.support.DockItem;
import com.galnovio.ahome.views.support.IconPickDialogAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import mobi.callavex.ahome.R;

/**
 * @Description 新版dock条功能：左、中、右三个按钮，长按两侧按钮可以显示一个列表供选择
 */
public class NewDockbarLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, IThemable,
        View.OnFocusChangeListener, View.OnTouchListener {

    /** 用于获取和保存中间按钮数据 */
    private static final String PREF_MIDDEL_BTN = NewDockbarLayout.class.getName() + "pref.middel.btn";
    /** 用于获取和保存右侧按钮数据 */
    private static final String PREF_RIGHT_BTN = NewDockbarLayout.class.getName() + "pref.right.btn";
    /** 用于获取和保存左侧按钮数据 */
    private static final String PREF_LEFT_BTN = NewDockbarLayout.class.getName() + "pref.left.btn";

    /**
     * Set only when the context passed to a constructor is a Launcher, or later through
     * setLauncher; onClick and onLongClick call it without a null check.
     */
    private Launcher mLauncher;
    private ImageView mImageViewDockLeft;
    private ImageView mImageViewDockRight;
    private ImageView mImageViewDockMiddle;
    /**
     * Container whose background drawable updateBg drives by level to highlight the pressed
     * button.
     */
    private View mNewDockbarItemList;

    /**
     * Created on the first side-button long press and reused until reNewIconPickDialog asks for a
     * fresh one.
     */
    private IconPickDialog mIconPickDialog;
    private ImageView mScreenIndicatorView;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private ThemeManager mThemeManager;
    /**
     * Set by applyTheme so that the next long press builds a new dialog, and with it a new
     * adapter, under the new theme.
     */
    private boolean reNewIconPickDialog = false;// 是否重置dialog

    /**
     * Captured once at construction and used only by createAnimations to choose a vertical or
     * horizontal slide.
     */
    private boolean mPortrait;

    // 从配置中读取按钮数据，没有保存时返回null
    private DockItem getDockItemFromPref(String prefStr) {

        SharedPreferences sp = PrefManager.getInstance(getContext()).getPref();

        PackageManager pm = getContext().getPackageManager();

        DockItem dockItem = new DockItem();

        // The saved intent string is what marks a button as configured: when it is missing or
        // empty the method returns null, and bindDataToView substitutes that button's default.
        String intentStr = sp.getString(prefStr + ".intent", null);
        if (!TextUtils.isEmpty(intentStr)) {
            try {
                dockItem.intent = Intent.parseUri(intentStr, Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException ex) {
                // A stored URI that cannot be parsed makes the whole button count as unsaved, so
                // its default is shown instead.
                return null;
            }

            // May be null; bindDataToView then falls back to the bundled drawable for that
            // position.
            dockItem.iconResName = sp.getString(prefStr + ".icon", null);

            // The all-apps action has no activity to resolve, so its title comes from a string
            // resource.
            if (Intent.ACTION_ALL_APPS.equals(dockItem.intent.getAction())) {
                dockItem.title = getContext().getString(R.string.fast_btn_all_apps);
            } else {
                // If no installed activity handles the intent, the title stays unset but the item
                // is still returned.
                ActivityInfo info = dockItem.intent.resolveActivityInfo(pm, 0);
                if (info != null) {
                    dockItem.title = info.loadLabel(pm).toString();
                }
            }

        } else {
            dockItem = null;
        }

        return dockItem;

    }

    /**
     * Stores the item under two keys built from the prefix, for example PREF_LEFT_BTN + ".icon"
     * and PREF_LEFT_BTN + ".intent". The intent must be non-null because it is serialised with
     * toURI.
     */
    private void setDockItemToPref(String prefStr, DockItem dockItem) {
        SharedPreferences.Editor sp = PrefManager.getInstance(getContext()).getEditor();

        sp.putString(prefStr + ".icon", dockItem.iconResName);

        sp.putString(prefStr + ".intent", dockItem.intent.toURI());

        // commit writes synchronously, so the bindDataToView run from the dialog's onDismiss reads
        // the new values.
        sp.commit();
    }

    /**
     * Repeats the same steps for each button: load the saved item or build the default, tag the
     * view with it, then pick an icon. The defaults are the dialer on the left, a fixed component
     * named by package and class on the right, and all apps in the middle.
     */
    private void bindDataToView() {
        ThemeRescourcesName resName = mThemeManager.getThemeRescourcesName();
        DockItem dockItem = getDockItemFromPref(PREF_LEFT_BTN);
        if (dockItem == null) {
            dockItem = new DockItem();
            dockItem.iconResName = resName.FAST_BTN_DIAL;
            dockItem.title = this.getResources().getString(R.string.fast_btn_dial);
            dockItem.intent = new Intent(Intent.ACTION_DIAL);
        }
        mImageViewDockLeft.setTag(dockItem);
        // An empty icon name uses the drawable bundled with the app for that position.
        if (TextUtils.isEmpty(dockItem.iconResName)) {
            mImageViewDockLeft.setImageResource(R.drawable.fast_btn_dial);
        } else {
            // The current theme is asked first; if it has no drawable by that name, the resource
            // is looked up by name in the launcher's own package.
            Drawable dra = mThemeManager.getDrawable(dockItem.iconResName);
            if (dra == null) {
                dra = ResourcesUtils.getDrawable(mLauncher.getPackageManager(), mLauncher.getPackageName(),
                        dockItem.iconResName);
            }
            mImageViewDockLeft.setImageDrawable(dra);
        }

        dockItem = getDockItemFromPref(PREF_RIGHT_BTN);
        if (dockItem == null) {
            dockItem = new DockItem();
            dockItem.iconResName = resName.FAST_BTN_GMAIL;
            dockItem.title = this.getResources().getString(R.string.fast_btn_gmail);
            dockItem.intent = new Intent().setClassName("com.google.android.gm",
                    "com.google.android.gm.ConversationListActivityGmail");
        }
        mImageViewDockRight.setTag(dockItem);
        if (TextUtils.isEmpty(dockItem.iconResName)) {
            mImageViewDockRight.setImageResource(R.drawable.fast_btn_gmail);
        } else {
            Drawable dra = mThemeManager.getDrawable(dockItem.iconResName);
            if (dra == null) {
                dra = ResourcesUtils.getDrawable(mLauncher.getPackageManager(), mLauncher.getPackageName(),
                        dockItem.iconResName);
            }
            mImageViewDockRight.setImageDrawable(dra);
        }

        dockItem = getDockItemFromPref(PREF_MIDDEL_BTN);
        if (dockItem == null) {
            dockItem = new DockItem();
            dockItem.iconResName = resName.FAST_BTN_ALL_APPS;
            dockItem.title = this.getResources().getString(R.string.fast_btn_all_apps);
            dockItem.intent = new Intent(Intent.ACTION_ALL_APPS);
        }
        mImageViewDockMiddle.setTag(dockItem);
        if (TextUtils.isEmpty(dockItem.iconResName)) {
            mImageViewDockMiddle.setImageResource(R.drawable.fast_btn_all_apps);
        } else {
            Drawable dra = mThemeManager.getDrawable(dockItem.iconResName);
            if (dra == null) {
                dra = ResourcesUtils.getDrawable(mLauncher.getPackageManager(), mLauncher.getPackageName(),
                        dockItem.iconResName);
            }
            mImageViewDockMiddle.setImageDrawable(dra);
        }
    }

    public NewDockbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When this is inflated with a context that is not a Launcher, setLauncher must be called
        // before the buttons are clicked or long-pressed.
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        mPortrait = AndroidSystemUtils.IsPortrait(getContext());
        // Called after mPortrait is set, because the slide direction depends on it.
        createAnimations();
    }

    public NewDockbarLayout(Context context) {
        super(context);
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        mPortrait = AndroidSystemUtils.IsPortrait(getContext());
        createAnimations();
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so lookups and listener wiring happen here
        // instead of in the constructors.
        super.onFinishInflate();
        mImageViewDockLeft = (ImageView) findViewById(R.id.imageview_dock_left);
        mImageViewDockRight = (ImageView) findViewById(R.id.imageview_dock_right);
        mImageViewDockMiddle = (ImageView) findViewById(R.id.imageview_dock_middle);
        mNewDockbarItemList = findViewById(R.id.newdockbar_item_list);
        mImageViewDockLeft.setOnFocusChangeListener(this);
        mImageViewDockRight.setOnFocusChangeListener(this);
        mImageViewDockMiddle.setOnFocusChangeListener(this);
        mImageViewDockLeft.setOnTouchListener(this);
        mImageViewDockRight.setOnTouchListener(this);
        mImageViewDockMiddle.setOnTouchListener(this);
        mScreenIndicatorView = (ImageView) findViewById(R.id.newdockbar_screen_indicator);

        // Falls back to the default theme manager when no instance is available, because
        // bindDataToView dereferences mThemeManager.
        mThemeManager = ThemeManager.getInstance(getContext());
        if (mThemeManager == null) {
            mThemeManager = ThemeManager.getDefault(getContext());
        }

        // Tags are bound before click listeners are attached, so every click finds a DockItem on
        // the view.
        bindDataToView();

        mImageViewDockLeft.setOnClickListener(this);
        mImageViewDockLeft.setOnLongClickListener(this);
        mImageViewDockRight.setOnClickListener(this);
        mImageViewDockRight.setOnLongClickListener(this);
        mImageViewDockMiddle.setOnClickListener(this);
        mImageViewDockMiddle.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without a DockItem tag are ignored.
        if (tag instanceof DockItem) {
            DockItem di = (DockItem) tag;
            Intent intent = di.intent;
            // The all-apps item opens the app drawer inside the launcher instead of starting an
            // activity.
            if (Intent.ACTION_ALL_APPS.equals(intent.getAction())) {
                mLauncher.toggleAllApplications(true);
            } else {
                mLauncher.startActivitySafely(intent);
            }
        }
    }

    /**
     * Only buttons whose item carries the all-apps action change. They show the home icon while
     * the drawer is open and the all-apps icon when it closes, and use the bundled drawable
     * whenever the theme supplies none.
     */
    public void onAllAppsCloseOrOpen(boolean open) {
        Object tag = mImageViewDockLeft.getTag();
        ThemeManager tm = ThemeManager.getInstance(getContext());
        ThemeRescourcesName resName = null;
        if (tm != null) {
            resName = tm.getThemeRescourcesName();
        }
        if (tag instanceof DockItem) {
            DockItem dockItem = (DockItem) tag;
            if (dockItem.intent != null && Intent.ACTION_ALL_APPS.equals(dockItem.intent.getAction())) {
                if (open) {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_HOME);
                    }
                    if (dra != null) {
                        mImageViewDockLeft.setImageDrawable(dra);
                    } else {
                        mImageViewDockLeft.setImageResource(R.drawable.fast_btn_home);
                    }
                } else {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_ALL_APPS);
                    }
                    if (dra != null) {
                        mImageViewDockLeft.setImageDrawable(dra);
                    } else {
                        mImageViewDockLeft.setImageResource(R.drawable.fast_btn_all_apps);
                    }
                }
            }
        }
        tag = mImageViewDockRight.getTag();
        if (tag instanceof DockItem) {
            DockItem dockItem = (DockItem) tag;
            if (dockItem.intent != null && Intent.ACTION_ALL_APPS.equals(dockItem.intent.getAction())) {
                if (open) {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_HOME);
                    }
                    if (dra != null) {
                        mImageViewDockRight.setImageDrawable(dra);
                    } else {
                        mImageViewDockRight.setImageResource(R.drawable.fast_btn_home);
                    }
                } else {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_ALL_APPS);
                    }
                    if (dra != null) {
                        mImageViewDockRight.setImageDrawable(dra);
                    } else {
                        mImageViewDockRight.setImageResource(R.drawable.fast_btn_all_apps);
                    }
                }
            }
        }
        tag = mImageViewDockMiddle.getTag();
        if (tag instanceof DockItem) {
            DockItem dockItem = (DockItem) tag;
            if (dockItem.intent != null && Intent.ACTION_ALL_APPS.equals(dockItem.intent.getAction())) {
                if (open) {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_HOME);
                    }
                    if (dra != null) {
                        mImageViewDockMiddle.setImageDrawable(dra);
                    } else {
                        mImageViewDockMiddle.setImageResource(R.drawable.fast_btn_home);
                    }
                } else {
                    Drawable dra = null;
                    if (tm != null) {
                        dra = tm.getDrawable(resName.FAST_BTN_ALL_APPS);
                    }
                    if (dra != null) {
                        mImageViewDockMiddle.setImageDrawable(dra);
                    } else {
                        mImageViewDockMiddle.setImageResource(R.drawable.fast_btn_all_apps);
                    }
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keyboard or trackball focus gives the same highlight as a touch press.
        updateBg(hasFocus, v.getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any action other than ACTION_UP counts as pressed. DOWN and MOVE therefore set the
        // button's level, and UP resets it to 0.
        return updateBg(event.getAction() != MotionEvent.ACTION_UP, v.getId());
    }

    /**
     * 根据按下的按钮切换背景的level
     * 
     * @return 始终返回false，不消费触摸事件
     */

    private boolean updateBg(boolean hasFocus, int viewId) {
        // The levels are 1 for left, 2 for right, 3 for middle and 0 for none; the background
        // drawable chooses its look from that level. Ids not listed leave the level unchanged.
        Drawable dra = mNewDockbarItemList.getBackground();
        switch (viewId) {
            case R.id.imageview_dock_left:
                if (hasFocus) {
                    dra.setLevel(1);
                } else {
                    dra.setLevel(0);
                }
                break;
            case R.id.imageview_dock_right:
                if (hasFocus) {
                    dra.setLevel(2);
                } else {
                    dra.setLevel(0);
                }
                break;
            case R.id.imageview_dock_middle:
                if (hasFocus) {
                    dra.setLevel(3);
                } else {
                    dra.setLevel(0);
                }
                break;
        }

        // Returning false lets the view's own click and long-click handling go on after this
        // listener.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean ret = false;
        final int viewId = v.getId();
        // The middle button's long press opens the all-screen preview only while the drawer is
        // down. Otherwise ret stays false and the normal click can still follow.
        if (viewId == R.id.imageview_dock_middle && mLauncher.isDrawerDown()) {
            mLauncher.getAllScreenPreview().showAllPreview();
            // 取消自动编辑新手提示
            PrefManager.getInstance(getContext()).setShowDockItemHits(false);
            View hits = getRootView().findViewById(R.id.dock_long_click_hits);
            hits.setVisibility(View.GONE);
            ret = true;
        } else if (viewId == R.id.imageview_dock_left) {

            // Reuses the dialog across long presses unless a theme change has flagged it for
            // rebuilding.
            if (mIconPickDialog == null || reNewIconPickDialog) {
                mIconPickDialog = new IconPickDialog(mLauncher);
                reNewIconPickDialog = false;
            }
            // createDialog remembers v, so the choice is saved under the key of the button that
            // was pressed.
            mIconPickDialog.createDialog(v).show();
            // 取消自动编辑新手提示
            PrefManager.getInstance(getContext()).setShowDockItemHits(false);
            View hits = getRootView().findViewById(R.id.dock_long_click_hits);
            hits.setVisibility(View.GONE);
            ret = true;
        } else if (viewId == R.id.imageview_dock_right) {
            if (mIconPickDialog == null || reNewIconPickDialog) {
                mIconPickDialog = new IconPickDialog(mLauncher);
                reNewIconPickDialog = false;
            }
            mIconPickDialog.createDialog(v).show();
            // 取消自动编辑新手提示
            PrefManager.getInstance(getContext()).setShowDockItemHits(false);
            View hits = getRootView().findViewById(R.id.dock_long_click_hits);
            hits.setVisibility(View.GONE);
            ret = true;
        }
        // true consumes the long press, so no click fires after the dialog opens.
        return ret;
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public void showScreenIndicator(boolean animation) {
        // The visibility check stops repeated calls from restarting the slide-in.
        if (mScreenIndicatorView.getVisibility() != View.VISIBLE) {
            mScreenIndicatorView.setVisibility(View.VISIBLE);
            if (animation) {
                mScreenIndicatorView.clearAnimation();
                mScreenIndicatorView.startAnimation(mInAnimation);
            }
        }
    }

    public void hideScreenIndicator(boolean animation) {
        // Does nothing when the indicator is already gone, so the slide-out is not started twice.
        if (mScreenIndicatorView.getVisibility() != View.GONE) {
            if (animation) {
                mScreenIndicatorView.clearAnimation();
                mScreenIndicatorView.startAnimation(mOutAnimation);
            }
            mScreenIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Each animation is built only once. In portrait the indicator slides in from one own height
     * below (Y 1.0 to 0.0 relative to itself) and out to two heights below. In landscape it slides
     * along X the same way. Both take 200 ms.
     */
    private void createAnimations() {
        if (mInAnimation == null) {
            if (mPortrait) {
                mInAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                mInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            }
            mInAnimation.setDuration(200);
        }
        if (mOutAnimation == null) {
            if (mPortrait) {
                mOutAnimation = new DeleteZone.FastTranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
            } else {
                mOutAnimation = new DeleteZone.FastTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 2.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            }

            // Keeps the indicator at its translated end position once the slide-out finishes.
            mOutAnimation.setFillAfter(true);
            mOutAnimation.setDuration(200);
        }
    }

    @Override
    public void applyTheme(final ThemeManager themeManager, final ThemeRescourcesName themeRescourcesName) {

        // The theme background is loaded off the UI thread. onPostExecute then applies it and
        // rebinds the buttons on the UI thread, where view changes are allowed.
        new AsyncTask<Void, Void, Void>() {
            Drawable drawable;

            @Override
            protected Void doInBackground(Void... params) {
                drawable = themeManager.getDrawable(themeRescourcesName.NEW_DOCK_BACKGROUND);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (drawable != null) {
                    mNewDockbarItemList.setBackgroundDrawable(drawable);
                } else {
                    // Uses the bundled selector when the theme has no dock background.
                    mNewDockbarItemList.setBackgroundResource(R.drawable.new_dock_background_selector);
                }
                // The new manager is adopted before the rebind, so bindDataToView resolves icons
                // from the new theme.
                mThemeManager = themeManager;
                reNewIconPickDialog = true;
                bindDataToView();
            }
        }.execute();
    }

    /**
     * List dialog that offers the adapter's DockItems and stores the selected one for the button
     * it was opened from.
     */
    private class IconPickDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        private Context mContext;
        private IconPickDialogAdapter mAdapter;
        private AlertDialog.Builder mBuilder;
        private View mView;

        IconPickDialog(Context context) {
            mContext = context;
            mAdapter = new IconPickDialogAdapter(mContext, new ArrayList<DockItem>(), false);

        }

        /**
         * Builds a fresh AlertDialog on every call but reuses the same adapter; mView is
         * overwritten each time.
         */
        Dialog createDialog(View view) {
            mView = view;

            mBuilder = new AlertDialog.Builder(mContext);
            mBuilder.setTitle(R.string.select_item_action_title);
            mBuilder.setAdapter(mAdapter, this);

            Dialog dialog = mBuilder.create();
            dialog.setOnDismissListener(this);
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the adapter position of the row that was tapped. The choice is only saved
            // here; the buttons are refreshed later in onDismiss.
            DockItem dockItem = mAdapter.getItem(which);
            if (mView != null) {
                int id = mView.getId();
                if (id == R.id.imageview_dock_left) {
                    setDockItemToPref(PREF_LEFT_BTN, dockItem);
                } else if (id == R.id.imageview_dock_right) {
                    setDockItemToPref(PREF_RIGHT_BTN, dockItem);
                } else if (id == R.id.imageview_dock_middle) {
                    setDockItemToPref(PREF_MIDDEL_BTN, dockItem);
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Rebinds all three buttons from preferences on every dismissal, whether or not an
            // item was chosen, so a saved choice appears right away.
            bindDataToView();
        }

    }
}
