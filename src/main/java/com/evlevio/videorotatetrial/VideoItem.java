/*
 * Holds display strings for one video row from a media store cursor. The constructor only looks up
 * column indexes and stores them in static fields that all items share. So an item must be
 * constructed with a cursor before load runs on any item with that cursor. load then reads the
 * cursor's current row and formats the duration, size and date texts.
 */
package com.evlevio.videorotatetrial;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Video;
import android.text.format.DateUtils;
import android.util.Log;

public class VideoItem {
	/**
	 * These indexes are static, so building an item for another cursor changes the indexes every
	 * item uses.
	 */
	static int columnNameIndex;
	static int columnDataIndex;
	static int durationIndex;
	static int dateTakenIndex;
	static int sizeIndex;

	private String name;
	private String path;
	private String durationText;
	private String dateText;
	private String sizeText;
	private Bitmap thumbnail;


	public VideoItem(Cursor cursor) {
		// get the column indexes from which to extract data
		VideoItem.columnNameIndex = cursor
				.getColumnIndex(Video.Media.DISPLAY_NAME);
		VideoItem.columnDataIndex = cursor.getColumnIndex(Video.Media.DATA);
		VideoItem.durationIndex = cursor
				.getColumnIndex(Video.VideoColumns.DURATION);
		VideoItem.dateTakenIndex = cursor.getColumnIndex(Video.Media.DATE_TAKEN);
		VideoItem.sizeIndex = cursor.getColumnIndex(Video.Media.SIZE);
	}

	public Boolean load(Cursor cursor) {
		// Duration in milliseconds becomes whole seconds, e.g. 125400 gives 125.
		int duration = cursor.getInt(VideoItem.durationIndex) / 1000;
		// Bytes to megabytes, e.g. 5242880 gives 5.0.
		float size = cursor.getLong(VideoItem.sizeIndex) / (float) (1024 * 1024);
		// The thumbnail is cleared on every load and not filled here.
		thumbnail = null;
		this.name = cursor.getString(VideoItem.columnNameIndex);
		this.path=cursor.getString(VideoItem.columnDataIndex);
		Log.v("ListDatab", "loading data for "+ this.path);
	    // get the date the video was taken
	    long dateInMs = cursor.getLong(VideoItem.dateTakenIndex);
	    // values far beyond the application's reference time are scaled down
	    if (dateInMs > VideoRotateApplication.getLastScanTime() + 30000L) {
	      dateInMs = dateInMs / 1000L;
	    }
	    // A zero date, whether read as zero or left zero after scaling, shows "No date found", as
	    // does a formatting error.
	    if (dateInMs != 0) {
	      try {
	    	  this.dateText = "    " + DateUtils.formatDateTime(VideoRotateApplication.getAppContext(), dateInMs,
	                                                      DateUtils.FORMAT_SHOW_TIME
	                                                      | DateUtils.FORMAT_SHOW_DATE
	                                                      | DateUtils.FORMAT_NUMERIC_DATE);
	      }
	      catch (Exception e) {
	    	  this.dateText = "  No date found";
	      }
	    }
	    else {
	    	  this.dateText = "  No date found";
	     }
		
		// Minutes and seconds, e.g. 125 s gives 02:05; past 99 minutes the field grows to three
		// digits.
		durationText = String.format("%02d:%02d", duration / 60, duration % 60);
		sizeText = String.format("    %.2f MB",size);
		// load always reports true; a cursor error surfaces as an exception instead.
		return true;
	}

	public String getName() {
		return name;
	}

	public String getDurationText() {
		return durationText;
	}
	public String getDateText() {
		return dateText;
	}
	public String getSizeText() {
		return sizeText;
	}
	public String getPath() {
		return path;
	}
}
