/*
 * Scales any drawable to the system app icon size by drawing it into a fresh square ARGB bitmap
 * and wrapping that bitmap as a new drawable.
 */
package com.galnovio.ahome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Icon helpers of the home screen.
 */
public class Utilities {

    /**
     * The icon drawn at the standard launcher icon size of this screen.
     */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        // The icon's bounds are saved and restored around the draw, so a drawable shared with
        // other views keeps its own size.
        Rect oldBounds = icon.copyBounds();
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        icon.setBounds(oldBounds);
        BitmapDrawable result = new BitmapDrawable(context.getResources(), thumb);
        // The bounds are preset so the result can be drawn directly, without a further setBounds
        // call.
        result.setBounds(0, 0, size, size);
        return result;
    }
}
