/*
 * Item parsed from a server JSON response; it adds download, image, size, rating and checksum
 * fields to Item. fromJsonStr reads the array under "data" and builds one item per element, with
 * every key required. Elements with an empty md5 are dropped, and each remaining item gets a
 * fileName of its name plus ".apk" and the status STATUS_ONLINE.
 */
package com.galnovio.ahome.console.support;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineItem extends Item {
	private static final long serialVersionUID = 1L;

	/**
	 * JSON keys read by fromJsonStr; each one must be present in every element of the data array.
	 */
	private static final String DATA = "data";
	private static final String ID = "id";
	private static final String CATEGORY_ID = "categoryId";
	private static final String GATEGORY_NAME = "categoryName";
	private static final String NAME= "name";
	private static final String PACKAGE_NAME = "packageName";
	private static final String DOWNLOAD_URL = "downloadUrl";
	private static final String ICON_URL = "iconUrl";
	private static final String PIC_URL1 = "picUrl1";
	private static final String PIC_URL2 = "picUrl2";
	private static final String PIC_URL3 = "picUrl3";
	private static final String SIZE = "size";
	private static final String AUTHOR = "author";
	private static final String RATING = "rating";
	private static final String PUBLISH_TIME = "publishTime";
	private static final String DOWNLOAD_COUNT = "downloadCount";
	private static final String DESCRIPTION = "description";
	private static final String MD5 = "md5";
	
	public int categoryId;
	public String categoryName;
	public String downloadUrl;
	public String iconUrl;
	public String picUrl1;
	public String picUrl2;
	public String picUrl3;
	public long size;
	public int rating;
	public Date publishTime;
	public long downloadCount;
	public String md5;
	
	public OnlineItem(){
	}

	/**
	 * Throws if the text is not a JSON object, lacks "data", or any element misses a key or holds
	 * a value that cannot be read as the requested type. A single bad element therefore fails the
	 * whole list, while an empty array gives an empty list.
	 */
	public static List<OnlineItem> fromJsonStr(final String jsonStr) throws Exception{
		final List<OnlineItem> items = new ArrayList<OnlineItem>(10);
		final JSONObject jsonObject = new JSONObject(jsonStr);
		final JSONArray dataArray = jsonObject.getJSONArray(DATA);
		final int len = dataArray.length();
		for(int i = 0; i < len; i++){
			final JSONObject itemObject = dataArray.getJSONObject(i);
			final OnlineItem item = new OnlineItem();
			item.id = itemObject.getInt(ID);
			item.categoryId = itemObject.getInt(CATEGORY_ID);
			item.categoryName = itemObject.getString(GATEGORY_NAME);
			item.name = itemObject.getString(NAME);
			item.packageName = itemObject.getString(PACKAGE_NAME);
			item.downloadUrl = itemObject.getString(DOWNLOAD_URL);
			item.iconUrl = itemObject.getString(ICON_URL);
			item.picUrl1 = itemObject.getString(PIC_URL1);
			item.picUrl2 = itemObject.getString(PIC_URL2);
			item.picUrl3 = itemObject.getString(PIC_URL3);
			item.size = itemObject.getLong(SIZE);
			item.author = itemObject.getString(AUTHOR);
			item.rating = itemObject.getInt(RATING);
			// The value is read as milliseconds since the epoch, so 0 gives the epoch itself.
			item.publishTime = new Date(itemObject.getLong(PUBLISH_TIME));
			item.downloadCount = itemObject.getLong(DOWNLOAD_COUNT);
			item.description = itemObject.getString(DESCRIPTION);
			item.md5 = itemObject.getString(MD5);
			// md5 is checked only after every other field is read. A missing key therefore still
			// throws, while an empty value just skips the item. DownloadService passes this md5 to
			// the downloader through setFileMd5.
			if (TextUtils.isEmpty(item.md5)) {
				Log.e("OnlineItem", "item.md5 is null skip it, item.id=" + item.id);
				continue;
			}
			// The file name comes from the display name, so "Blue" gives "Blue.apk".
			// DownloadService later trims it and checks that it stays inside the target folder.
			item.fileName = item.name + ".apk";
			item.status = STATUS_ONLINE;
			items.add(item);
		}
		
		return items;
	}
}
