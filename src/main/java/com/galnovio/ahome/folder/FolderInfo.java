package com.galnovio.ahome.folder;

import com.galnovio.ahome.model.ItemInfo;

/**
 * 文件夹公用基类
 *
 */
public class FolderInfo extends ItemInfo {
    /**
     * 文件夹标题
     */
    public CharSequence title;

    /**
     * 文件夹是否已经打开
     */
    public boolean opened;
}
