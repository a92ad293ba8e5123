/*
 * Binds each video row of a MediaStore cursor to a list cell. newView inflates a cell and stores a
 * VideoRowHolder as its tag. bindView fills that holder from the current cursor row and starts a
 * ThumbnailLoader for it. A single VideoItem is reused to read the rows, so its values only hold
 * for the row being bound.
 */
package com.evlevio.videorotatetrial;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoCursorAdapter extends CursorAdapter{
	

	private static String packageName = "com.evlevio.videorotatetrial";
	private final LayoutInflater inflater;
	VideoItem rowData=null;


	public VideoCursorAdapter(Context context,Cursor cursor) {

			super(context, cursor);
			inflater = LayoutInflater.from(context);
		}
			@Override
		    public void bindView(View v, Context context, Cursor cursor) {
			   Log.d("TAG", "CursorAdapter BindView");

		        if (cursor != null) {
		            final VideoRowHolder holder=(VideoRowHolder)v.getTag();
		            // The position is set before the request is built, because ThumbnailRequest
		            // copies it and the loader compares the two later to tell whether the cell was
		            // rebound.
		            holder.position=cursor.getPosition();
		            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this);
		            // The _ID column gives the MediaStore id that the thumbnail lookup needs.
		            long id=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		            ThumbnailRequest request = new ThumbnailRequest(holder,id);
		           
		           // The VideoItem is created from the first cursor seen and then reloaded for
		           // every later bind.
		           if(rowData==null) {rowData= new VideoItem(cursor);rowData.load(cursor);}
					else{rowData.load(cursor);} 
					holder.name.setText(rowData.getName() );	
		            holder.date.setText(rowData.getDateText());			
		        	holder.size.setText(rowData.getSizeText());
		        	holder.duration.setText(rowData.getDurationText());
		            holder.path=(rowData.getPath());
		            // Clears any bitmap left over from the row this cell showed before, until the
		            // loader delivers the new one.
		            holder.thumbnail.setImageBitmap(null);
		            thumbnailLoader.execute(request);
		        }
		        
		        
		    }
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				Log.d("TAG", "CursorAdapter newView");
				View row = inflater.inflate(R.layout.video_list_cell, null);
				Log.v("VideoAdapter", "inflated");
		        VideoRowHolder holder = new VideoRowHolder();
				holder.thumbnail=(ImageView)row.findViewById(R.id.thumbnail);
		        holder.name = (TextView) row.findViewById(R.id.filename);
		        holder.date = (TextView) row.findViewById(R.id.timeDateView);
		        holder.size = (TextView) row.findViewById(R.id.sizeView);
		        holder.duration=(TextView) row.findViewById(R.id.video_dur);
		        row.setTag(holder);
		        return row;

			    
			}
	 @Override
     public void notifyDataSetChanged() {
         super.notifyDataSetChanged();

         Log.v("VidListAdapter", "insupernotify");

     }
	}
