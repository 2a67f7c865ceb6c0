/*
 * Serializable record of a phone number, contact name, date, text and type; TYPE_SMS and TYPE_CALL
 * are the declared type codes, and the transient icon is not serialized.
 */
package com.galnovio.ahome.views.support;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Date;

public class NotifyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_SMS = 0x01;
	public static final int TYPE_CALL = 0x02;
	public String phoneNumber;
	public String contactsName;
	public transient Drawable icon;
	public Date date;
	public String tips;
	public int type;
}
