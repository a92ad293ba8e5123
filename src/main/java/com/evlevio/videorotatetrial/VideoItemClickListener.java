package com.evlevio.videorotatetrial;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class VideoItemClickListener implements AdapterView.OnItemClickListener {

  final VideoListActivity activity;

  VideoItemClickListener(VideoListActivity videoListActivity) {

    this.activity = videoListActivity;

  }

  // Called when a user clicks one of the video names in the main video list.

  public void onItemClick(AdapterView parent, View view, int position, long id) {

    // Opens the rotate screen for the tapped row. The file path comes from the row holder, and
    // request code 30 comes back to onActivityResult.
    Intent intent = new Intent(activity.getApplicationContext(), VideoRotateActivity.class);

    // Get the holder of the tapped row. This holder contains the path of the

    // video.

    VideoRowHolder holder = (VideoRowHolder) view.getTag();

    intent.putExtra("listpath", holder.path);

    activity.startActivityForResult(intent, 30);

  }
}
