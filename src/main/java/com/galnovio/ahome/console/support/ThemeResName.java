/*
 * String names for a theme's three preview images and for its author and description entries.
 */
package com.galnovio.ahome.console.support;

public class ThemeResName {
	public static final String PREVIEW_1 = "preview_1";
	public static final String PREVIEW_2 = "preview_2";
	public static final String PREVIEW_3 = "preview_3";

	public static final String AUTHOR = "author";
	public static final String DESCRIPTION = "description";
}
