/*
 * Shows a folder-chooser dialog over external storage and a possible second storage, and reports
 * the confirmed path to a FolderSelectionCallback. open builds the listing and the dialog. The
 * listener classes then change currentPath, rootPath and sdCardPath directly and call refresh,
 * which rebuilds the shared entries list in place and updates the header and the adapter. refresh
 * relies on entries, headerView and adapter, which open and buildDialog set up, so it may only run
 * after open. rootPath and sdCardPath trade values whenever navigation crosses to the other
 * storage.
 */
package com.evlevio.videorotatetrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class FolderPicker {

	private boolean          newFolderEnabled = true;
	Context                  context;
	/**
	 * Top of the storage tree being browsed; it trades values with sdCardPath when the view
	 * switches storage.
	 */
	String                   rootPath         = "";
	/**
	 * Mount point of a second storage, or null when findSdCardPath finds none; null removes the
	 * ".." row at the root.
	 */
	String                   sdCardPath       = "";
	/**
	 * Folder whose subfolders are listed; OK reports this value.
	 */
	String                   currentPath      = "";
	/**
	 * The same list object is handed to the adapter, so refresh changes it in place rather than
	 * replacing it.
	 */
	private List             entries          = null;
	FolderSelectionCallback  callback         = null;
	private ArrayAdapter     adapter          = null;
	private TextView         headerView;
	

	public FolderPicker(Context context, FolderSelectionCallback callback) {
		this.context = context;
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		sdCardPath = findSdCardPath();
		this.callback = callback;
	}

	private AlertDialog.Builder buildDialog(String title, List items,	android.content.DialogInterface.OnClickListener itemClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		// refresh later replaces this header text with the current path.
		headerView = new TextView(context);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerView.setTextAppearance(context, android.R.style.TextAppearance_Large);
		headerView.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
		headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headerView.setText(title);
		Button newFolder = new Button(context);
		newFolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		newFolder.setText("New folder");

		newFolder.setOnClickListener(new NewFolderClickListener(this));
		// The flag is read only while the dialog is built, so setNewFolderEnabled must be called
		// before open to take effect.
		if (!newFolderEnabled) {
			newFolder.setVisibility(View.GONE);
		}
		titleLayout.addView(headerView);
		titleLayout.addView(newFolder);
		builder.setCustomTitle(titleLayout);
		adapter = createAdapter(items);
		// -1 leaves no row checked at the start; taps go to itemClickListener.
		builder.setSingleChoiceItems(adapter, -1, itemClickListener);
		// Back does not dismiss the dialog, so it closes only through OK or Cancel.
		builder.setCancelable(false);
		return builder;
	}

	private ArrayAdapter createAdapter(List items) {
		return new FolderAdapter(this, context, android.R.layout.select_dialog_item, android.R.id.text1, items);
	}
	

	/**
	 * Finds the path to the SDCard, if one exists, by reading /proc/mounts.
	 * @return Path to SDCard if one was found or null otherwise.
	 */
	public static String findSdCardPath() {
		String sdCardPath = null;
		BufferedReader bufReader = null;
		try {
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			List<String> list  = new ArrayList<String>();
			// Each /proc/mounts line reads "device mountpoint type options"; only lines mentioning
			// vfat, exfat or /mnt are examined.
			for (String line; (line = bufReader.readLine()) != null;) {
				if ((line.contains("vfat") || line.contains("exfat") 
					|| line.contains("/mnt")) ) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String unused = tokens.nextToken(); //device
					String mountpoint = tokens.nextToken(); //mount point
					// The standard external storage is skipped because it is already rootPath.
					// After that, only vold block devices qualify, and secure, asec, obb, mapper,
					// tmpfs and /data/media mounts are rejected.
					if (mountpoint.equals(Environment.getExternalStorageDirectory().getPath())) {
						Log.v("Folder", "standard sd found");
						continue;
					}
					else if (!line.contains("/dev/block/vold") 
						|| line.contains("/mnt/secure") 
						|| line.contains("/mnt/asec") 
						|| line.contains("/mnt/obb") 
						|| line.contains("/dev/mapper") 
						|| line.contains("tmpfs") 
						|| line.contains("/data/media")) {
						continue;
					}
					else
						return mountpoint;
				}
			}
		}
		catch (FileNotFoundException e) { 
		}
		catch (IOException e) { 
		}
		finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				}
				catch(IOException e) {
				}
			}
		}
		// sdCardPath is never assigned, so with no match or a read error the method returns null.
		return sdCardPath;
	}

	/**
	 * Refills the list the adapter already holds and notifies it, so the open dialog shows the new
	 * listing without being rebuilt.
	 */
	final void refresh() {
		entries.clear();
		entries.addAll(listFolders(currentPath));
		headerView.setText(currentPath);
		adapter.notifyDataSetChanged();
	}

	final boolean createFolder(String newFolder) {
		File folder = new File(newFolder);
		// Returns false if anything already exists at the path; mkdir creates one level only, so a
		// missing parent also gives false.
		return !folder.exists() ? folder.mkdir() : false;
	}

	private List listFolders(String folder) {
		List folders = new ArrayList();
		// ".." is offered everywhere below the root, and at the root only when there is a second
		// storage to switch to.
		if (!currentPath.equals(rootPath)) {
			folders.add("..");
		}
		else if (sdCardPath != null) {
			folders.add("..");
		}

		Log.v("FOlder", "listing files for " + folder);
		try {
			File f = new File(folder);
			if ((!f.exists()) || (!f.isDirectory())) {
				Log.v("FOlder", "no dir ");
			}
			else {
				// For an unreadable folder, listFiles can return null; the exception that follows
				// is caught below and the list keeps only "..".
				for (File file : f.listFiles()) {
					if (file.isDirectory()) {
						folders.add(file.getName());
					}
				}
			}
		}
		catch (Exception e) {
			Log.v("Folder", "exception=" + e);
		}
		// "." sorts ahead of digits and letters, so ".." comes before names that start with one.
		Collections.sort(folders, new FileNameComparator(this));
		return folders;
	}

	public void open(String path) {
		File f = new File(path);
		// A missing or non-directory path falls back to rootPath.
		if ((!f.exists()) || (!f.isDirectory())) {
			path = rootPath;
		}
		if (sdCardPath != null) {
			// A path on the second storage swaps the two roots, so rootPath becomes that storage's
			// top.
			if (path.contains(sdCardPath)) {
				// swap the mountpoint strings
				String swap = sdCardPath;
				sdCardPath = rootPath;
				rootPath = swap;
			}
		}
		currentPath = path;

		entries = listFolders(path);
		android.content.DialogInterface.OnClickListener buttonListener = new FolderEntryClickListener(this);
		
		AlertDialog.Builder builder = buildDialog(path, entries, buttonListener);
		// Cancel has no listener, so closing with it reports nothing to the callback.
		builder.setPositiveButton("OK", new FolderPickerOkListener(this)).setNegativeButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.setOnKeyListener(new FolderKeyListener(this));
		dialog.show();
	}

	public void setNewFolderEnabled(boolean value) {
		newFolderEnabled = value;
	}
}
