/*
 * Turns an array of FreebieSite into list rows: ArrayAdapter keeps the array and reports its
 * count, and getView fills the row layout given to the constructor with the site at each position.
 */
package com.ralretix.freebiejeebieshelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each FreebieSite in the given row layout: its icon, title and description.
 */
public class FreebieSiteAdapter extends ArrayAdapter<FreebieSite> {
	private final int layoutResourceId;

	public FreebieSiteAdapter(Context context, int layoutResourceId, FreebieSite[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is refilled rather than inflated again; false leaves attaching the new
		// row to the list.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		FreebieSite site = getItem(position);
		((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(site.icon);
		((TextView) row.findViewById(R.id.txtTitle)).setText(site.title);
		((TextView) row.findViewById(R.id.txtDescription)).setText(site.description);
		return row;
	}
}
