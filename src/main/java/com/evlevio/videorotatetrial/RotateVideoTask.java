package com.evlevio.videorotatetrial;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

/**
 * Rotates by copying the video to a name tagged _fvrNNN, or by renaming one already tagged, then
 * updates its list entry. Results: 1 done, 0 bad name or no update, 2 copy failed, 3 name taken, 4
 * no entry, 5 canceled.
 */
public class RotateVideoTask extends AsyncTask<Integer, Integer, Integer> {
	int rotation;
	final VideoRotateActivity activity;
	Handler handler = new Handler();
	VideoRotateActivity host;
	public String rotatedPath;
	public RotateVideoTask(VideoRotateActivity activity, VideoRotateActivity host) {
		this.activity = activity;
		this.host = host;

	}

	/**
	 * The name must contain a dot. Example: "/a/clip.mp4" at 90 becomes "/a/clip_fvr090.mp4".
	 */
	private String copyWithRotationSuffix(String existing, int rotation) {
		String newFileName = null;
		int progressSoFar = 0;
		int increment = 0;
		Boolean copying = true;
		OutputStream out = null;
		InputStream in = null;
		File newFile = null;
		String suffix = existing.substring(existing.lastIndexOf("."));
		String name = existing.substring(0, existing.length()
				- suffix.length())
				+ String.format("_fvr%03d", rotation);
		newFileName = name + suffix;
		try {
			File oldFile = new File(existing);
			newFile = new File(newFileName);
			byte[] buffer = new byte[1024];
			int read;
			in = new FileInputStream(oldFile);
			out = new FileOutputStream(newFile);
			long size = oldFile.length();
			// 10,000,000 bytes is the same threshold onPreExecute uses to show the progress
			// dialog.
			if (size <= 10000000) {
				// small files are copied without progress updates
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				copying = false;
			}
			else {
				// One progress message per 1% of the 1024-byte blocks. A 50,000,000-byte file
				// gives 50000000 / 100 / 1024 = 488, so a message every 488 blocks.
				increment = (int) (size / 100 / 1024);
			}
			// The cancel flag is checked once per block, so a cancel stops the copy within one
			// buffer.
			while (((read = in.read(buffer)) > 0)
					&& (activity.copyCanceled == false)) {
				out.write(buffer, 0, read);
				progressSoFar++;
				if (copying && (increment > 0) && ((progressSoFar % increment) == 0)) {
					activity.handler
							.sendMessage(activity.handler
									.obtainMessage());
				}
			}
		} catch (IOException e) {
			// the streams could not be opened
			if (out == null) {
				// If the output never opened, the final dismiss is skipped.
				copying = false;
			}
			e.printStackTrace();
			newFileName = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				newFileName = null;
			}
		}
		// A canceled or failed copy deletes the partial file and returns null.
		if (activity.copyCanceled == true)
			newFileName = null;
		if (newFileName == null) {
			if (newFile != null) {
				newFile.delete();
			}
		}
		if (activity.progressDialog != null) {
			if (copying) {
				activity.progressDialog.dismiss();
			}
		}

		return newFileName;
	}

	/**
	 * Any trailing _fvr digits are stripped before the new tag is added: "clip_fvr090.mp4" at 180
	 * becomes "clip_fvr180.mp4". Returns null when the target exists or renameTo fails.
	 */
	private String renameRotated(String name, int rotation, Boolean replace) {
		String newName = null;
		String suffix = name.substring(name.lastIndexOf("."));
		String simpleName = name.substring(0, name.length() - suffix.length())
				.replaceAll("\\_fvr[0-9]+$", "")
				+ String.format("_fvr%03d", rotation);
		newName = simpleName + suffix;
		File oldFile = new File(name);
		File newFile = new File(newName);
		boolean exists = newFile.exists();
		if ((exists == false) && (oldFile.renameTo(newFile))) {
			// After the move, the media store rows for videoId (video and thumbnail) are
			// dropped.
			if (replace) {
				long id = activity.videoId;
				ContentResolver resolver = activity.context
						.getContentResolver();
				resolver.delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						"_id = ? ", new String[] { Long.toString(id) });
				resolver.delete(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ", new String[] { Long.toString(id) });
			}
			return newName;
		}
		return null;
	}

	protected Integer rotateInBackground(Integer... params) {
		rotation = params[0];
		Boolean rename=false;
		String path = activity.videoInfo.path;
		// has the video already been copied with a rotation marker - the name
		// will have _fvr as a part of it,
		if (path.contains("_fvr")) {
			rename=true;
		}
		else {
			rotatedPath = copyWithRotationSuffix(path, rotation);
			if (rotatedPath==null) {
				// Cancel is checked first so a user cancel reports 5, not a copy failure.
				if (activity.copyCanceled == true )
					return 5;
				// new file could not be formed
				return 2;
			}
			else if (rotatedPath.contains("_fvr")==false) { 
				// Some problem with wrong name. Bail.
				return 0;
			}
		}
		if (rename) {
			// we just need to rename the rotated video and remove the old one.
			rotatedPath = renameRotated(path, rotation,true);
			if (rotatedPath == null) {
				// could not find a unique  name
				return 3;
			}
		}
		// videoInfo.path points at the new file even if the entry update below fails.
		activity.videoInfo.path=rotatedPath;
		if (activity.videoInfo.trackMaps.containsKey(activity.videoTrack)==false) {
			// the item is not in the map, nothing is updated
			return 0;
		}
		LinkedHashMap map = activity.videoInfo.readTrackFields(activity.videoTrack);
		if (map==null) {
			return 4;
		}
		activity.videoInfo.setRotation(map,rotation);
		// The media scan starts only after the entry updates; its listener gets the refresh
		// runnable.
		if (activity.videoInfo.writeMatrix(map,activity.videoTrack)) {
			// scan the rotated file so the media store picks it up
			ListRefreshRunnable refreshRunnable = new ListRefreshRunnable(this);
			MediaScannerConnection.scanFile(activity.context, new String[] { rotatedPath }, null, new MediaScanListener(this,refreshRunnable));
			return 1;
		}
		return 0;
	}

	/**
	 * Every error code clears the busy state before its message. Result 1 and unknown codes leave
	 * it unchanged here.
	 */
	protected void showResult(Integer result) {
		super.onPostExecute(result);
		if (result==0)  {
			activity.showProgress(false);
			// bad name for video  
			host.showToast("Wrong video file name");
		}
		else if(result == 2) {
			// could not copy 
			activity.showProgress(false);
			host.showToast("Could not copy original video. pls check free space on sdcard");
		}
		else if(result == 3) {
			// could not rename
			activity.showProgress(false);
			host.showToast("Rotated Video name already exists");
		}
		else if(result == 4) {
			// could not rotate
			activity.showProgress(false);
			host.showToast("Video could not be Rotated");
		}
		else if(result == 5) {
			// cancelled  
			activity.showProgress(false);
			host.showToast("Video copy was canceled");
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return rotateInBackground(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		String path = activity.videoInfo.path;
		activity.showProgress(true);
		activity.copyCanceled = false;

		// no cancel bar if file is smaller than 10 MB
		// also if video already has _fvr, it would have
		// already been copied once. so follow through
		if (path.contains("_fvr") == false) {
			if (new File(path).length() > 10000000) {
				// the cancel bar takes the place of the busy dialog
				activity.showProgress(false);
				this.host.progressDialog = new ProgressDialog(this.host);
				this.host.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				this.host.progressDialog.setProgress(0);
				this.host.progressDialog.setMax(100);
				this.host.progressDialog.setCancelable(false);
				this.host.progressDialog.setTitle("Copying Original video .. please wait");
				this.host.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", 
						new CancelCopyListener(this));
				this.host.progressDialog.show();
			}
		}
	}
}
