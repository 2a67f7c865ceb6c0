package com.galnovio.ahome.drag;

import android.view.View;

/**
 * Implemented where a drag starts; told afterward whether the drop succeeded.
 */
public interface DragSource {
    /**
     * Implement this method to have your class get a callback when a drop has
     * been completed.
     * 
     * @param target The object of the view that the user dropped on.
     * @param success A boolean indicating whether the drop was sucessful or not
     */
    public void onDropCompleted(View target, boolean success);
}
