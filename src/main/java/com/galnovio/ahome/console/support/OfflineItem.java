/*
 * Item with an icon and three preview Drawables, all transient, so serialization drops them.
 */
package com.galnovio.ahome.console.support;

import android.graphics.drawable.Drawable;

public class OfflineItem extends Item {
	public transient Drawable icon;
	public transient Drawable pic1;
	public transient Drawable pic2;
	public transient Drawable pic3;
	

	private static final long serialVersionUID = 1L;
}
