/*
 * Shows a popup strip of scaled snapshots of every workspace page under an anchor view, then tears
 * it down again. showPreviews draws each page into its own bitmap and puts the images in a
 * horizontally scrolling row inside a PopupWindow. It stores the window, the row and the bitmap
 * list on the anchor as tags. dismissPreview reads those tags back, so it acts only on a window
 * opened by the same instance, and it frees the bitmaps once the window closes. Clicking or
 * focusing a thumbnail snaps the workspace to that page, and a click also closes the popup.
 */
package com.galnovio.ahome.views.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galnovio.ahome.Launcher;
import com.galnovio.ahome.views.CellLayout;
import com.galnovio.ahome.views.Workspace;

import java.util.ArrayList;

import mobi.callavex.ahome.R;

public class AllScreenPreview {
    private Launcher mLauncher;
    private Workspace mWorkspace;
    private View mAnchor;
    private int key;

    public AllScreenPreview(Launcher launcher, View anchor) {
        mLauncher = launcher;
        mWorkspace = mLauncher.getWorkspace();
        mAnchor = anchor;
        // The popup is stored on the anchor under a key made from this instance's hash code, so
        // each preview instance looks up only its own window. View.setTag(int, Object) takes only
        // keys in the application's id range (top byte 0x7f), whatever the hash code is.
        key = 0x7f000000 | (this.hashCode() & 0x00ffffff);
    }

    /**
     * With no popup open, the tag lookup gives null, so only the key tag is cleared.
     */
    public void dismissPreview() {
        final View anchor = mAnchor;
        final PopupWindow window = (PopupWindow) anchor.getTag(key);
        if (window != null) {
            // The listener is replaced before dismiss() so that this cleanup runs instead of the
            // one set in showPreviews; unlike that one, it also clears the workspace and icon
            // tags.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Images are detached from their bitmaps first, so no ImageView is left
                    // pointing at a recycled bitmap when it is next drawn.
                    ViewGroup group = (ViewGroup) anchor.getTag(R.id.workspace);
                    int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                        ((ImageView) group.getChildAt(i)).setImageDrawable(null);
                    }
                    ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) anchor
                            .getTag(R.id.icon);
                    count = bitmaps.size();
                    for (int i = 0; i < count; i++) {
                        bitmaps.get(i).recycle();
                    }
                    anchor.setTag(R.id.workspace, null);
                    anchor.setTag(R.id.icon, null);
                    window.setOnDismissListener(null);
                }
            });
            window.dismiss();
        }
        anchor.setTag(key, null);
    }

    public void showAllPreview() {
        int current = mWorkspace.getCurrentScreenIndex();

        // Previews are built only while the workspace reports a current page (index 0 or more),
        // and then always for every page from 0 to the child count.
        if (current >= 0) {
            showPreviews(0, mWorkspace.getChildCount());
        }
    }

    /**
     * Sizes thumbnails so that all pages plus their backgrounds' horizontal padding fit in one
     * page width. With 5 pages, padding 5+5 and a 480-wide page, extraW is 50, each thumbnail gets
     * w = 86, and the popup width 5 * 86 + 50 comes back to 480. The start page supplies the
     * reference size for every page.
     */
    private void showPreviews(int start, int end) {
        final Resources resources = mLauncher.getResources();
        final Workspace workspace = mWorkspace;
        final CellLayout cell = (CellLayout) workspace.getChildAt(start);
        // max is the total page count even when start..end covers fewer pages, so the thumbnail
        // size does not depend on the range.
        final float max = workspace.getChildCount();
        final Rect r = new Rect();

        resources.getDrawable(R.drawable.preview_background).getPadding(r);
        final int extraW = (int) ((r.left + r.right) * max);
        final int extraH = r.top + r.bottom;

        final int aW = cell.getWidth() - extraW;
        final float w = aW / max;

        // Scale is measured against the page's content area without its padding. With 460 content
        // pixels and w = 86 the scale is about 0.187, and sHeight uses the same factor, which
        // keeps the aspect ratio.
        final int width = cell.getWidth() - (cell.getLeftPadding() + cell.getRightPadding());
        final int height = cell.getHeight() - (cell.getTopPadding() + cell.getBottomPadding());

        final float scale = w / width;

        final int count = end - start;
        final float sWidth = width * scale;
        final float sHeight = height * scale;

        final LinearLayout preview = new LinearLayout(mLauncher);

        PreviewTouchHandler handler = new PreviewTouchHandler();

        final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(count);

        for (int i = start; i < end; i++) {
            ImageView image = new ImageView(mLauncher);

            CellLayout cell1 = (CellLayout) workspace.getChildAt(i);

            Bitmap bitmap = Bitmap.createBitmap((int) sWidth, (int) sHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);

            // Scaling first and then shifting by the padding puts the content area's top-left
            // corner at the bitmap origin, so the padding falls outside the bitmap instead of
            // being shrunk into it.
            c.scale(scale, scale);
            c.translate(-cell1.getLeftPadding(), -cell1.getTopPadding());
            cell1.dispatchDraw(c);

            image.setBackgroundDrawable(resources.getDrawable(R.drawable.preview_background));
            image.setImageBitmap(bitmap);

            // The page index stored as the tag is what PreviewTouchHandler reads to know which
            // page to snap to.
            image.setTag(i);
            image.setOnClickListener(handler);
            image.setOnFocusChangeListener(handler);
            image.setFocusable(true);
            // The thumbnail of the page now showing takes focus, so key navigation starts there.
            if (i == mWorkspace.getCurrentScreenIndex()) {
                image.requestFocus();
            }
            preview.addView(image, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Kept in a list so that either dismiss path can recycle every bitmap.
            bitmaps.add(bitmap);
        }

        final PopupWindow popupWindow = new PopupWindow(mLauncher);
        final HorizontalScrollView contentView = new HorizontalScrollView(mLauncher);

        contentView.addView(preview);
        contentView.setHorizontalFadingEdgeEnabled(true);
        contentView.setVerticalFadingEdgeEnabled(false);
        contentView.setHorizontalScrollBarEnabled(false);
        contentView.setSmoothScrollingEnabled(true);

        popupWindow.setContentView(contentView);

        // The popup is as wide as all thumbnails plus all horizontal padding, and as tall as one
        // thumbnail plus the vertical padding.
        popupWindow.setWidth((int) (count * sWidth + extraW));
        popupWindow.setHeight((int) (extraH + sHeight));

        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the thumbnails receive key events; color 0 gives a fully transparent
        // background.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.showAsDropDown(mAnchor, 0, 0);
        // This cleanup runs only if dismissPreview has not replaced it first.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup group = preview;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    ((ImageView) group.getChildAt(i)).setImageDrawable(null);
                }
                count = bitmaps.size();
                for (int i = 0; i < count; i++) {
                    bitmaps.get(i).recycle();
                }
            }
        });

        // Stored last; dismissPreview reads all three tags back from the anchor.
        mAnchor.setTag(key, popupWindow);
        mAnchor.setTag(R.id.workspace, preview);
        mAnchor.setTag(R.id.icon, bitmaps);
    }

    /**
     * One handler is shared by every thumbnail, and the view's tag tells them apart.
     */
    private class PreviewTouchHandler implements View.OnClickListener, Runnable,
            View.OnFocusChangeListener {

        @Override
        public void onClick(View v) {
            mWorkspace.snapToScreen((Integer) v.getTag());
            // Dismissal is posted instead of called directly, so it runs after the click has
            // finished being handled.
            v.post(this);
        }

        @Override
        public void run() {
            dismissPreview();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Moving focus with keys snaps the workspace along with the selection, without closing
            // the popup.
            if (hasFocus) {
                mWorkspace.snapToScreen((Integer) v.getTag());
            }
        }

    }
}
