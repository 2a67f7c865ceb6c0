/*
 * Tabs are declared with newTabSpec, setIndicator and setContent, then added with addTab, which
 * inflates a titled indicator into the TabWidget. Calling setup, or tapping an indicator, leads to
 * setCurrentTab. That method starts the tab's activity through the owning ActivityGroup's
 * LocalActivityManager, named by the tag, and shows only that activity's window in the content
 * frame. The host must live in an ActivityGroup's layout, because its context is cast to one.
 */
package com.galnovio.ahome.console.view;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.callavex.ahome.R;

/**
 * Tab container of a TabActivity: the project's TabWidget (id tabs) shows one indicator per tab,
 * and the frame tabcontent holds the windows of the tabs' activities, showing the current tab's.
 */
public class TabHost extends LinearLayout {

    /**
     * Created only through newTabSpec; the tag names the tab's activity in LocalActivityManager.
     */
    public class TabSpec {
        private final String mTag;
        private String mLabel;
        private Intent mIntent;

        private TabSpec(String tag) {
            mTag = tag;
        }

        public TabSpec setIndicator(String label) {
            mLabel = label;
            return this;
        }

        public TabSpec setContent(Intent intent) {
            mIntent = intent;
            return this;
        }
    }

    private final ArrayList<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
    private TabWidget mTabWidget;
    private FrameLayout mTabContent;
    /**
     * Stays -1 until a tab is shown; setup relies on this to tell whether any tab has been shown.
     */
    private int mCurrentTab = -1;

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so the layout must contain the ids tabs and tabcontent before
        // addTab or setCurrentTab runs.
        mTabWidget = (TabWidget) findViewById(R.id.tabs);
        mTabContent = (FrameLayout) findViewById(R.id.tabcontent);
        mTabWidget.setTabSelectionListener(new TabWidget.OnTabSelectionChanged() {
            public void onTabSelectionChanged(int tabIndex, boolean clicked) {
                setCurrentTab(tabIndex);
            }
        });
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    /**
     * Indicators and specs are appended in the same order, so indicator i selects spec i.
     */
    public void addTab(TabSpec spec) {
        View indicator = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator,
                mTabWidget, false);
        ((TextView) indicator.findViewById(R.id.title)).setText(spec.mLabel);
        mTabWidget.addView(indicator);
        mTabSpecs.add(spec);
    }

    /**
     * Shows the first tab when none is shown yet.
     */
    public void setup() {
        if (mCurrentTab < 0 && !mTabSpecs.isEmpty()) {
            setCurrentTab(0);
        }
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes and the tab already shown are ignored, so repeated taps on the
        // current tab start nothing.
        if (index < 0 || index >= mTabSpecs.size() || index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        TabSpec spec = mTabSpecs.get(index);
        // A later switch back can return a decor view that is already in the frame, which is why
        // the parent check below comes before the add.
        View content = ((ActivityGroup) getContext()).getLocalActivityManager()
                .startActivity(spec.mTag, spec.mIntent).getDecorView();
        // Each tab's window stays in tabcontent, attached to its window; only the current one shows.
        for (int i = 0; i < mTabContent.getChildCount(); i++) {
            mTabContent.getChildAt(i).setVisibility(GONE);
        }
        if (content.getParent() == null) {
            mTabContent.addView(content, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        content.setVisibility(VISIBLE);
        mTabWidget.setCurrentTab(index);
    }
}
