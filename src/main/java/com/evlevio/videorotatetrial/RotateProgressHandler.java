package com.evlevio.videorotatetrial;

import android.os.Handler;
import android.os.Message;

class RotateProgressHandler extends Handler {
    final VideoRotateActivity activity;

    RotateProgressHandler(VideoRotateActivity videoRotateActivity) {

        this.activity = videoRotateActivity;

    }





    /**
     * Each message adds one step whatever it holds. Messages are ignored while progressDialog is
     * null.
     */
    public void handleMessage(Message msg) {

        if (activity.progressDialog != null) {

            activity.progressDialog.incrementProgressBy(1);
            }
    }
}
