/*
 * List adapter for the folder picker dialog that lets long folder names wrap instead of being cut
 * off.
 */
package com.evlevio.videorotatetrial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class FolderAdapter extends ArrayAdapter {
	final FolderPicker folderPicker;

	FolderAdapter(FolderPicker folderPicker, Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.folderPicker = folderPicker;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only TextView rows are changed: the height becomes WRAP_CONTENT and ellipsizing is
		// removed, so the full name shows over several lines.
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tv.setEllipsize(null);
		}
		return view;
	}
}
