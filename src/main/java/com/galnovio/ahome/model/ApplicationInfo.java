package com.galnovio.ahome.model;

/**
 * An application shortcut on the home screen or in a folder.
 */
public class ApplicationInfo extends ItemInfo {
}
