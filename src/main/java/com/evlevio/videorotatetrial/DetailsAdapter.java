/*
 * Fills a list with label-and-value rows, one for each two-element String array in items, and
 * reuses inflated cells through a holder kept as the view tag. Callers assign items and then call
 * notifyDataSetChanged, as ListRefreshRunnable does with the video details.
 */
package com.evlevio.videorotatetrial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter
{

	private final LayoutInflater inflater;
	/**
	 * Each element must be a String array whose first entry is the label and whose second is the
	 * value, because getView casts it that way.
	 */
	ArrayList items;
	public DetailsAdapter (Context context) {

		inflater = LayoutInflater.from(context);
	}

	public int getCount() { 
		
	    return items.size();
	    }

	public Object getItem(int position) { 
    
	    return position;
	    }

	public long getItemId(int position) {
    
	    return position;
	    }

	public View getView(int position, View convertView, ViewGroup parent) {
	    DetailsRowHolder holder;
	    // A null convertView means there is no row to recycle, so a cell is inflated and its two
	    // text views are looked up once and kept in the tag.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.details_list_cell, null);

		holder = new DetailsRowHolder();
		holder.key= (TextView) convertView.findViewById(R.id.infoKey);
		holder.value = (TextView) convertView.findViewById(R.id.infoValue);
		

		convertView.setTag(holder);
		} 
	    else 
		{
		holder = (DetailsRowHolder) convertView.getTag();
		}

	    String[] item=(String[]) items.get(position);
	    holder.key.setText(item[0]);
	    holder.value.setText(item[1]);

	    return convertView;
		}
}
