/*
 * Listens for a dialog button click and keeps the video list activity it was built for.
 */
package com.evlevio.videorotatetrial;

import android.content.DialogInterface;

class SecondDialogClickListener implements DialogInterface.OnClickListener {

  final VideoListActivity activity;

  SecondDialogClickListener(VideoListActivity videoListActivity) {

    this.activity = videoListActivity;

  }

  public void onClick(DialogInterface dialog, int which) {



  }
}
