/*
 * Drives VideoListActivity, started from the manifest's launch intent, over the media-store
 * provider that setUp registers under authority "media". Tests copy sample videos onto external
 * storage before Launcher.launch, then check the list rows, the empty view and each menu item:
 * folder picker, about, feedback, the market link and the other-apps screen. The static helpers
 * entries, showing and waitForRows, and the SAMPLES folder, are shared with the picker and rotate
 * tests.
 */
package com.evlevio.videorotatetrial;

import static device.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import device.Launcher;
import device.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	/**
	 * The path is relative to the working directory, so tests must run from the project root.
	 */
	static final File SAMPLES = new File("src/test/resources/videos");
	File storage;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		storage = Environment.getExternalStorageDirectory();
	}

	/**
	 * Reads the adapter's items rather than drawn rows, so it sees every entry even if no row is
	 * laid out; each item must be a String.
	 */
	static List<String> entries(AlertDialog dialog) {
		List<String> names = new ArrayList<>();
		Adapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add((String) adapter.getItem(i));
		return names;
	}

	/** The last dialog shown with this message. */
	static AlertDialog showing(String message) {
		// Scans every dialog shown so far and overwrites found on each match, so the latest match
		// wins. String.valueOf turns a missing message into "null" instead of throwing. A null
		// result makes the callers' isShowing throw.
		AlertDialog found = null;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				found = (AlertDialog) dialog;
		return found;
	}

	/**
	 * waitFor returns quietly once its time limit runs out, so this assertEquals is what fails a
	 * count that never arrives.
	 */
	static void waitForRows(ListView list, int count) throws InterruptedException {
		waitFor(() -> list.getAdapter().getCount() == count);
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void listsTheVideosOfTheSearchFolder() throws Exception {
		// The second copy sits in a sibling of the storage folder. Only two rows appear, so the
		// list covers the search folder, not every indexed video.
		Launcher.putVideos(SAMPLES, storage);
		Launcher.putVideos(SAMPLES, new File(storage.getParentFile(), "elsewhere"));
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		// launch goes through the manifest, so the app's own Application subclass is the one
		// running.
		assertEquals(VideoRotateApplication.class, RuntimeEnvironment.getApplication().getClass());
		ListView list = activity.findViewById(R.id.listVideos);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.no_videos_layout).getVisibility());
		// Rows show duration as mm:ss, unlike the hh:mm:ss on the rotate screen.
		String[][] expected = { { "clip.mp4", "00:02" }, { "turned.mp4", "00:03" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			File file = new File(storage, expected[i][0]);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.filename)).getText().toString());
			// Date and size texts carry a four-space indent. Size is bytes over 1048576 with two
			// decimals: 2,621,440 bytes gives "    2.50 MB".
			assertEquals("    " + DateUtils.formatDateTime(activity, file.lastModified(), DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE),
					((TextView) row.findViewById(R.id.timeDateView)).getText().toString());
			assertEquals(String.format("    %.2f MB", file.length() / 1048576f),
					((TextView) row.findViewById(R.id.sizeView)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.video_dur)).getText().toString());
			ImageView thumbnail = row.findViewById(R.id.thumbnail);
			// The thumbnail may be set after the row is drawn, so the test waits for a drawable.
			// Here it ends as the unavailable placeholder.
			waitFor(() -> thumbnail.getDrawable() != null);
			assertEquals(R.drawable.thumbnail_unavailable, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		}
		// The trial notice is up at launch, alongside the loaded list.
		assertTrue(showing(activity.getString(R.string.trialtext)).isShowing());
	}

	@Test
	public void anEmptyFolderShowsTheNoVideosView() throws Exception {
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		assertEquals(View.GONE, activity.findViewById(R.id.listVideos).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_videos_layout).getVisibility());
	}

	@Test
	public void theFolderMenuChoosesTheSearchFolderAndReloads() throws Exception {
		Launcher.putVideos(SAMPLES, new File(storage, "A"));
		new File(storage, "B/Sub").mkdirs();
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		// Trace: the root lists A and B. Item 1 enters B, where ".." is item 0. ".." climbs back
		// to the root. Item 1 enters B again, and item 1 there enters Sub, which lists only "..".
		shadowOf(activity).clickMenuItem(R.id.menuFolder);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("A", "B"), entries(picker));
		shadowOf(picker).clickOnItem(1);
		assertEquals(Arrays.asList("..", "Sub"), entries(picker));
		shadowOf(picker).clickOnItem(0);
		assertEquals(Arrays.asList("A", "B"), entries(picker));
		shadowOf(picker).clickOnItem(1);
		shadowOf(picker).clickOnItem(1);
		assertEquals(Arrays.asList(".."), entries(picker));
		// Below the root, back climbs one level to B instead of closing the dialog.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("..", "Sub"), entries(picker));
		// The positive button takes the folder being shown, B. It stores that path under
		// "searchfolder" in the default shared preferences and reloads the list, which empties
		// because the videos are in A.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Chosen directory: " + storage + "/B", ShadowToast.getTextOfLatestToast());
		assertEquals(storage + "/B", PreferenceManager.getDefaultSharedPreferences(activity).getString("searchfolder", null));
		waitForRows(activity.findViewById(R.id.listVideos), 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_videos_layout).getVisibility());
	}

	@Test
	public void aboutShowsItsDialog() throws Exception {
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		assertTrue(showing(activity.getString(R.string.about)).isShowing());
	}

	@Test
	public void feedbackOffersAMailChooser() throws Exception {
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		shadowOf(activity).clickMenuItem(R.id.menuFeedbck);
		// The mail intent is wrapped in a chooser, so it is unwrapped from EXTRA_INTENT to check
		// the address and subject.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Feedback"));
	}

	@Test
	public void goProOpensTheMarketOrToasts() throws Exception {
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		shadowOf(activity).clickMenuItem(R.id.gopro);
		assertEquals("market://details?id=com.example.videorotate",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With checkActivities(true), Robolectric throws for an intent that no activity resolves
		// instead of recording it. The second click therefore starts nothing, and the activity
		// must handle the failure with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.gopro);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("market application not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherAppsShowsItsHelpWithMarketAndCloseButtons() throws Exception {
		VideoListActivity activity = (VideoListActivity) Launcher.launch();
		shadowOf(activity).clickMenuItem(R.id.otherapps);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(otherappsActivity.class.getName(), intent.getComponent().getClassName());
		otherappsActivity others = Robolectric.buildActivity(otherappsActivity.class, intent).setup().get();
		String text = ((TextView) others.findViewById(R.id.othertext)).getText().toString();
		// The text must start with "Other apps" and hold no '<', so no markup characters reach the
		// screen.
		assertTrue(text.startsWith("Other apps") && !text.contains("<"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		others.findViewById(R.id.checkit).performClick();
		assertEquals("market application not found", ShadowToast.getTextOfLatestToast());
		others.findViewById(R.id.otherclose).performClick();
		assertTrue(others.isFinishing());
	}
}
