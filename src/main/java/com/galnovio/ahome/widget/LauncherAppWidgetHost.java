/*
 * An AppWidgetHost that passes the context and host id straight to the platform host and adds no
 * behaviour of its own.
 */
package com.galnovio.ahome.widget;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The home screen's widget host.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
