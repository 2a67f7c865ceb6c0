package com.galnovio.ahome.drag;

import android.view.View;

/**
 * Starts drags and reports them to DragListener. The int action takes DRAG_ACTION_MOVE (0) or
 * DRAG_ACTION_COPY (1).
 */
public interface DragController {
    /**
     * Indicates the drag is a move.
     */
    public static int DRAG_ACTION_MOVE = 0;

    /**
     * Indicates the drag is a copy.
     */
    public static int DRAG_ACTION_COPY = 1;

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragListener {
        /**
         * A drag has begun
         * 
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link DragController.DRAG_ACTION_MOVE}
         * or {@link DragController.DRAG_ACTION_COPY}
         */
        void onDragStart(View v, DragSource source, Object info, int dragAction);

        /**
         * The drag has ended
         */
        void onDragEnd();
    }

    /**
     * Begins a drag of v from source, with item as its data.
     */
    void startDrag(View v, DragSource source, Object item, int action);
}
