/*
 * Keeps RadioButtons mutually exclusive even when other layouts nest them, which a plain
 * RadioGroup does not do because it only tracks its direct children. After inflation it walks the
 * whole subtree once, records every RadioButton, and listens to each. When one becomes checked,
 * the others are unchecked and the group's own listener hears only about the checked button.
 */
package com.galnovio.ahome.console.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * A radio group whose RadioButtons may sit anywhere inside it, nested in other layouts. At most
 * one of them is checked; checking one unchecks the others and tells the listener.
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(MyRadioGroup myRadioGroup, CompoundButton buttonView,
                boolean isChecked);
    }

    /**
     * Filled once in onFinishInflate; RadioButtons added in code afterwards are not tracked.
     */
    private final ArrayList<RadioButton> mButtons = new ArrayList<RadioButton>();
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectButtons(this);
    }

    /**
     * Searches depth-first in child order, descending into every nested ViewGroup.
     */
    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                mButtons.add((RadioButton) child);
                ((RadioButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Checks the RadioButton with this id.
     */
    public void setChecked(int id) {
        // findViewById searches the whole subtree, so nested buttons are found. An unknown id, or
        // the id of a view that is not a RadioButton, does nothing. Checking a button triggers
        // onCheckedChanged below, which unchecks the rest.
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The unchecks made in the loop below call back here with false; returning early keeps
        // them from reaching the listener.
        if (!isChecked) {
            return;
        }
        for (RadioButton button : mButtons) {
            if (button != buttonView) {
                // Setting false on a button that is already unchecked fires no callback, so the
                // loop does not recurse.
                button.setChecked(false);
            }
        }
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, buttonView, true);
        }
    }
}
