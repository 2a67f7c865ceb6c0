/*
 * Models a user-made folder as a title plus an ordered list of application entries. The
 * constructor tags it with item type 2, and database writes add the title to the base item's
 * values.
 */
package com.galnovio.ahome.folder.userfolder;

import android.content.ContentValues;

import com.galnovio.ahome.folder.FolderInfo;
import com.galnovio.ahome.model.ApplicationInfo;

import java.util.ArrayList;

/**
 * 用户自定义的文件夹
 *
 */
public class UserFolderInfo extends FolderInfo {

    /**
     * 文件夹内容
     */
    public ArrayList<ApplicationInfo> contents = new ArrayList<ApplicationInfo>();

    public UserFolderInfo() {
        // item type of a user folder
        itemType = 2;
    }

    /**
     * 添加一个快捷方式
     * @param item
     */
    public void add(ApplicationInfo item) {
        // Appends in call order; nothing checks for duplicates, so the same entry can appear
        // twice.
        contents.add(item);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Title must be set before saving, because calling toString on a null title throws
        // NullPointerException.
        values.put("title", title.toString());
    }

}
