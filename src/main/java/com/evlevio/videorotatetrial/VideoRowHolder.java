/*
 * Holds one video row's views, its file path and its bound cursor position.
 */
package com.evlevio.videorotatetrial;

import android.widget.ImageView;
import android.widget.TextView;

	class VideoRowHolder {
		Integer position;
		ImageView thumbnail;
		String path;
		TextView name;
		TextView date;
		TextView size;
		TextView duration;
	}
