package com.galnovio.ahome.drag;

/**
 * Callbacks a drag uses to scroll its container left or right.
 */
public interface DragScroller {
    /**
     * Scroll to left.
     */
    void scrollLeft();

    /**
     * Scroll to right.
     */
    void scrollRight();
}
