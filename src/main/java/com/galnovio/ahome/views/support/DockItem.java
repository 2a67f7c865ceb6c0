/*
 * Holds one pickable entry's label, launch intent and optional theme icon name.
 */
package com.galnovio.ahome.views.support;

import android.content.Intent;

public class DockItem {

    public String iconResName;
    public Intent intent;
    public String title;

}
