/*
 * Base record of a home-screen item: subclasses set itemType, and onAddToDatabase writes it under
 * the itemType column when the item is stored.
 */
package com.galnovio.ahome.model;

import android.content.ContentValues;

/**
 * An item on the home screen: an application, a folder or a widget.
 */
public class ItemInfo {

    /**
     * What kind of item this is; subclasses set their own type.
     */
    public int itemType;

    /**
     * Writes the fields of this item to the values stored in the launcher database.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
    }
}
