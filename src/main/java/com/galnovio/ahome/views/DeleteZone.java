/*
 * Holds FastTranslateAnimation. Because it answers true to both queries, the animated view's
 * parent treats every frame as moving and resizing the view, and invalidates accordingly.
 */
package com.galnovio.ahome.views;

import android.view.animation.TranslateAnimation;

/**
 * The delete zone of the home screen; here only its animation is used.
 */
public class DeleteZone {

    /**
     * A TranslateAnimation that always reports that it changes the matrix and the bounds, so the
     * parent redraws the whole area it moves through.
     */
    public static class FastTranslateAnimation extends TranslateAnimation {

        public FastTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                int fromYType, float fromYValue, int toYType, float toYValue) {
            // Arguments pass through unchanged; each type is an Animation constant (ABSOLUTE,
            // RELATIVE_TO_SELF or RELATIVE_TO_PARENT), and the value that follows it is read in
            // that unit.
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
