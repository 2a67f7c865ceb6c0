/*
 * ArrayAdapter of preview images in which each entry holds either a URL or a Drawable. getView
 * inflates a new view for each position and gives it the URL if one is set, otherwise the
 * drawable. addImageUrl ignores empty URLs and addImageDrawable ignores null drawables, so every
 * entry added through them has exactly one source.
 */
package com.galnovio.ahome.console.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galnovio.ahome.console.view.NetImageView;

import java.io.Serializable;
import java.util.List;

import mobi.callavex.ahome.R;

public class PreViewAdapter extends ArrayAdapter<PreViewAdapter.PreViewItem> {
	private LayoutInflater mInflater;

	/**
	 * A non-static inner class, so each instance holds a reference to the adapter that created it.
	 */
	public class PreViewItem implements Serializable{
		private static final long serialVersionUID = 1L;
		String url;
		Drawable drawable;
		
		PreViewItem(final String url) {
			this.url = url;
		}
		
		PreViewItem(final Drawable drawable) {
			this.drawable = drawable;
		}
	}
	
	public PreViewAdapter(Context context, List<PreViewItem> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a new view, and the layout root is
		// cast to NetImageView. An entry with neither a URL nor a drawable gets a view with no
		// image set.
		View view = mInflater.inflate(R.layout.gallery_item_preview, parent, false);
		PreViewItem item = getItem(position);
		if (!TextUtils.isEmpty(item.url)) {
			((NetImageView) view).setImageUrl(item.url);
		} else if (null != item.drawable) {
			((NetImageView) view).setImageDrawable(item.drawable);
		}
		
		return view;
	}

	public void addImageUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			add(new PreViewItem(url));
		}
	}
	
	public void addImageDrawable(final Drawable drawable) {
		if (null != drawable) {
			add(new PreViewItem(drawable));
		}
	}
}
