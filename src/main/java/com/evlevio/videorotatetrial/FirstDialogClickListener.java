/*
 * Listens for a dialog button click and keeps the video list activity it was built for.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;

class FirstDialogClickListener implements DialogInterface.OnClickListener {

  final VideoListActivity activity;

  FirstDialogClickListener(VideoListActivity videoListActivity) {

    this.activity = videoListActivity;

  }

  public void onClick(DialogInterface dialog, int which) {



  }
}
