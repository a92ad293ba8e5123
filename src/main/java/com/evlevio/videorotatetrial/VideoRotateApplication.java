/*
 * Keeps process-wide static state: the application context, stored in onCreate for code that has
 * no Context of its own, and lastScanTime, which VideoListActivity stamps.
 */
package com.evlevio.videorotatetrial;

import android.app.Application;
import android.content.Context;

public class VideoRotateApplication extends Application {
   private static Context appContext;
   public static long getLastScanTime() {
	    return lastScanTime;
	}
   public static long lastScanTime=0;
   public void onCreate(){
      super.onCreate();
      VideoRotateApplication.appContext = getApplicationContext();
   }
   public static Context getAppContext() {
      return VideoRotateApplication.appContext;
   }
}
