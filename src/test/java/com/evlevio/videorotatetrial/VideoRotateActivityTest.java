/*
 * Tests VideoRotateActivity, the screen for one video, over the same media-store provider, with
 * the sample videos copied to storage before each test. A screen is reached either through open,
 * which passes the file path under "listpath", or through tap, which clicks a list row and builds
 * the screen from the intent that row started. Helpers read the details list, the rotation label
 * and the media-store rows for a path. Tests cover loading, previewing and applying rotations, the
 * trial limit, progress and cancel, play, delete and the result codes returned to the list.
 */
package com.evlevio.videorotatetrial;

import static com.evlevio.videorotatetrial.Mp4ParserTest.assertOnlyTheMatrixDiffers;
import static com.evlevio.videorotatetrial.Mp4ParserTest.rotationOf;
import static com.evlevio.videorotatetrial.VideoListActivityTest.SAMPLES;
import static com.evlevio.videorotatetrial.VideoListActivityTest.showing;
import static com.evlevio.videorotatetrial.VideoListActivityTest.waitForRows;
import static device.Launcher.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import device.Launcher;
import device.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoRotateActivityTest {
	static final String TRIAL_TOAST = "Trial version allows orientation changes on one video file only";
	File storage;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		storage = Environment.getExternalStorageDirectory();
		Launcher.putVideos(SAMPLES, storage);
	}

	@After
	public void restoreTheTimeZone() {
		// setDefault(null) returns to the system zone, so the zone set by one test cannot shift
		// date checks in the others.
		TimeZone.setDefault(null);
	}

	VideoRotateActivity open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRotateActivity.class);
		intent.putExtra("listpath", new File(storage, name).getPath());
		return Robolectric.buildActivity(VideoRotateActivity.class, intent).setup().get();
	}

	/** Taps row i of a started VideoListActivity and opens the screen that it asks for. */
	static VideoRotateActivity tap(Activity list, int i) {
		shadowOf((ListView) list.findViewById(R.id.listVideos)).performItemClick(i);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The list starts this screen for a result with request code 30. Robolectric only records
		// that intent, so the screen is built from it by hand.
		assertEquals(30, started.requestCode);
		return Robolectric.buildActivity(VideoRotateActivity.class, started.intent).setup().get();
	}

	static List<String> details(Activity activity) {
		List<String> rows = new ArrayList<>();
		// Each details item must be a String array; its parts are joined with single spaces.
		for (Object row : ((DetailsAdapter) ((ListView) activity.findViewById(R.id.listDetails)).getAdapter()).items)
			rows.add(String.join(" ", (String[]) row));
		return rows;
	}

	static String label(Activity activity) {
		return ((TextView) activity.findViewById(R.id.rotate_label)).getText().toString();
	}

	int rowsFor(File file) {
		// Counts media-store rows whose _data equals the path, so a test can see whether a path is
		// indexed after a rename or delete.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { file.getPath() }, null)) {
			return cursor.getCount();
		}
	}

	/**
	 * Checks every dialog shown so far; a dismissed progress dialog no longer counts.
	 */
	static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	@Test
	public void aTappedVideoShowsItsRotationAndDetails() throws Exception {
		// A half-hour offset zone is set, yet the duration must still read 00:00:03, so that text
		// may not depend on the default time zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		VideoRotateActivity activity = tap(Launcher.launch(), 1);
		assertEquals("turned.mp4", activity.getTitle().toString());
		// turned.mp4 already carries a 90° matrix, so the screen starts with 90 selected.
		assertEquals(">>90°", label(activity));
		File file = new File(storage, "turned.mp4");
		// Path holds the folder only, and Size follows the list's MB rule without its indent.
		assertEquals(List.of("Name: turned.mp4", "Path: " + storage, "Rotated: 90°", "Dimensions: 160 x 120",
				String.format("Size: %.2f MB", file.length() / 1048576f), "Duration: 00:00:03",
				"Video type: isom", "Video codec: avc1", "Audio codec: mp4a"), details(activity));
	}

	@Test
	public void anUnknownPathOrAFileThatIsNoMp4ClosesTheScreen() throws Exception {
		// The toast texts end with a space.
		assertTrue(open("missing.mp4").isFinishing());
		assertEquals("Video path not found ", ShadowToast.getTextOfLatestToast());
		File notes = new File(storage, "notes.mp4");
		// The text file is scanned like a real video, so what turns it away is its content,
		// reported as a header failure.
		Files.writeString(notes.toPath(), "no video here");
		MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[] { notes.getPath() }, null, null);
		assertTrue(open("notes.mp4").isFinishing());
		assertEquals("Could not read video Header information ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVersion1TrackHeaderWithItsOwnTimescaleShowsAndRotates() throws Exception {
		// long.mp4 has a version-1 track header with wider fields, so its matrix lies 60 bytes
		// past trak_1's offset instead of 48.
		Launcher.putVideos(new File("src/test/resources/version1"), storage);
		VideoRotateActivity activity = open("long.mp4");
		assertTrue(details(activity).containsAll(List.of("Rotated: 0°", "Dimensions: 32 x 24", "Duration: 00:00:02")));
		long matrix = (Long) activity.videoInfo.trackMaps.get("trak_1") + 60;
		activity.findViewById(R.id.rotate_img).performClick();
		activity.findViewById(R.id.execute_img).performClick();
		// The copy is named with _fvr and the three-digit angle before .mp4. The title switching
		// to that name marks the end of the background work.
		waitFor(() -> "long_fvr090.mp4".equals(activity.getTitle().toString()));
		File copy = new File(storage, "long_fvr090.mp4");
		// The original is compared with its rotated copy, so only the 36 matrix bytes may differ.
		assertOnlyTheMatrixDiffers(new File(storage, "long.mp4"), copy, matrix);
		assertEquals(90, rotationOf(copy));
	}

	@Test
	public void eachStepTurnsThePreviewFurther() {
		VideoRotateActivity activity = open("clip.mp4");
		ImageView thumbnail = activity.findViewById(R.id.rotateThumbnail);
		assertEquals(">>>0°", label(activity));
		// Each label is the angle plus °, left-padded with '>' to five characters: 0 gives
		// ">>>0°", 180 gives ">180°". Each click adds 90 modulo 360, so the fourth returns to 0,
		// and the thumbnail's tag holds the same angle.
		String[] labels = { ">>90°", ">180°", ">270°", ">>>0°" };
		for (int i = 0; i < 4; i++) {
			activity.findViewById(R.id.rotate_img).performClick();
			assertEquals(labels[i], label(activity));
			assertEquals((i + 1) * 90 % 360, thumbnail.getTag());
		}
	}

	@Test
	public void applyingCopiesThenRenamesTheRotatedVideo() throws Exception {
		VideoRotateActivity activity = open("clip.mp4");
		File clip = new File(storage, "clip.mp4"), copy = new File(storage, "clip_fvr090.mp4");
		activity.findViewById(R.id.execute_img).performClick();
		// Applying an unchanged angle is refused with a toast and writes nothing.
		assertEquals("Selected and current rotations are the same", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.rotate_img).performClick();
		activity.findViewById(R.id.execute_img).performClick();
		waitFor(() -> "clip_fvr090.mp4".equals(activity.getTitle().toString()));
		assertEquals("Completed. ", ShadowToast.getTextOfLatestToast());
		assertEquals(90, rotationOf(copy));
		// The original stays byte-identical to the sample, since the rotation went into a copy.
		assertArrayEquals(Files.readAllBytes(new File(SAMPLES, "clip.mp4").toPath()), Files.readAllBytes(clip.toPath()));
		assertTrue(details(activity).contains("Rotated: 90°"));
		ImageView thumbnail = activity.findViewById(R.id.rotateThumbnail);
		// After a successful apply, the thumbnail shows the selected background and no progress
		// dialog remains.
		assertEquals(R.drawable.appwidget_gr_bg_selected, shadowOf(thumbnail.getBackground()).getCreatedFromResId());
		assertFalse(progressShowing());

		// A second apply on the copy writes it in place and renames it to clip_fvr180.mp4 rather
		// than copying again. Its media-store row follows the rename: the old path has none left
		// and the new one has one.
		activity.findViewById(R.id.rotate_img).performClick();
		activity.findViewById(R.id.execute_img).performClick();
		waitFor(() -> "clip_fvr180.mp4".equals(activity.getTitle().toString()));
		File renamed = new File(storage, "clip_fvr180.mp4");
		assertEquals(180, rotationOf(renamed));
		assertFalse(copy.exists());
		assertEquals(0, rowsFor(copy));
		assertEquals(1, rowsFor(renamed));
		activity.onBackPressed();
		// Back after a change returns 22 to the list. Back without one returns 0, and a delete
		// returns 21.
		assertEquals(22, shadowOf(activity).getResultCode());
	}

	@Test
	public void theTrialAllowsOneVideoAndItsCopies() {
		VideoRotateActivity first = open("clip.mp4");
		// The first video checked is stored under "TrialVideo" by its base name, so its _fvr
		// copies pass too, while any other video is refused with TRIAL_TOAST.
		assertTrue(first.checkTrialLimit());
		assertEquals("clip", PreferenceManager.getDefaultSharedPreferences(first).getString("TrialVideo", null));
		first.videoName = "clip_fvr270.mp4";
		assertTrue(first.checkTrialLimit());
		assertFalse(open("turned.mp4").checkTrialLimit());
		assertEquals(TRIAL_TOAST, ShadowToast.getTextOfLatestToast());
		PreferenceManager.getDefaultSharedPreferences(first).edit().clear().commit();
		// Even with the preferences cleared, turned.mp4 is still refused, so the limit does not
		// rest on that preference alone.
		assertFalse(open("turned.mp4").checkTrialLimit());
	}

	@Test
	public void aLargeCopyShowsItsProgressAndCanBeCanceled() throws Exception {
		File big = new File(storage, "big.mp4");
		Files.copy(new File(SAMPLES, "clip.mp4").toPath(), big.toPath());
		// Appends a "free" box header whose size field says 12,000,000. The file is then grown by
		// the remaining 11,999,992 bytes so the box has that size, making the copy long enough to
		// report progress.
		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			out.seek(out.length());
			out.writeInt(12000000);
			out.writeBytes("free");
			out.setLength(out.length() - 8 + 12000000);
		}
		MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[] { big.getPath() }, null, null);
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are collected instead of run, so the test decides when the copy runs:
		// first after a cancel, then undisturbed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		VideoRotateActivity activity = open("big.mp4");
		activity.findViewById(R.id.rotate_img).performClick();

		activity.findViewById(R.id.execute_img).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Cancel is pressed before the task runs, so the task then sees it, leaves no copy and
		// toasts.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Video copy was canceled", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(storage, "big_fvr090.mp4").exists());
		assertFalse(progressShowing());

		// The selected angle is still 90, so a second apply starts the same copy. This time the
		// progress dialog reaches 100 and closes.
		activity.findViewById(R.id.execute_img).performClick();
		progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("big_fvr090.mp4", activity.getTitle().toString());
		assertEquals(100, progress.getProgress());
		assertFalse(progressShowing());
	}

	@Test
	public void playStartsThePlayerWithTheFile() {
		VideoRotateActivity activity = open("clip.mp4");
		activity.findViewById(R.id.buttonPlay).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		VideoView video = player.findViewById(R.id.videoView);
		// The player receives the plain file path.
		assertEquals(new File(storage, "clip.mp4").getPath(), shadowOf(video).getVideoPath());
	}

	@Test
	public void deleteRemovesTheVideoOnlyWhenConfirmed() throws Exception {
		Activity list = Launcher.launch();
		// The negative button keeps both the file and the screen; only the neutral button deletes.
		VideoRotateActivity kept = tap(list, 1);
		kept.findViewById(R.id.buttonDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(storage, "turned.mp4").exists());
		assertFalse(kept.isFinishing());

		VideoRotateActivity activity = tap(list, 0);
		activity.findViewById(R.id.buttonDelete).performClick();
		// The confirmation's message is the delete_video string.
		assertTrue(showing(activity.getString(R.string.delete_video)).isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File clip = new File(storage, "clip.mp4");
		assertFalse(clip.exists());
		assertEquals(0, rowsFor(clip));
		assertTrue(activity.isFinishing());
		// A deletion returns 21. The provider notifies the list's watched URI, so the list drops
		// to one row.
		assertEquals(21, shadowOf(activity).getResultCode());
		waitForRows(list.findViewById(R.id.listVideos), 1);
	}

	@Test
	public void backReturnsToTheListWhichRecordsTheTime() throws Exception {
		Activity list = Launcher.launch();
		VideoRotateActivity activity = tap(list, 0);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		// lastScanTime is zeroed first, so the check proves that handling a result with code 0
		// sets it again.
		VideoRotateApplication.lastScanTime = 0;
		shadowOf(list).receiveResult(new Intent(list, VideoRotateActivity.class), 0, shadowOf(activity).getResultIntent());
		assertTrue(VideoRotateApplication.lastScanTime > 0);
	}
}
