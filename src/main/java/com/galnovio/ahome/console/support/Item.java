/*
 * Serializable base record for a theme or widget entry, with its status held as one of the
 * negative STATUS constants. equals compares only id, and a null argument falls through to
 * Object.equals, which returns false.
 */
package com.galnovio.ahome.console.support;

import java.io.Serializable;

public class Item implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final int STATUS_DOWNLOADING = -1; // 下载中的
	public static final int STATUS_DOWNLOADED = -2; // 下载结束的
	public static final int STATUS_INSTALLED = -3; // 安装过的
	public static final int STATUS_USED = -4; // 使用中的
	public static final int STATUS_ONLINE = -5; // 在线的
	public int id;
	public int type;
	public String name;
	public String packageName;
	public String fileName;
	public String author;
	public String description;
	public int status;
	
	@Override
	public boolean equals(Object o) {
	    Item another = (Item) o;
	    
	    return (null != another ? this.id == another.id : super.equals(o));
	}
}
