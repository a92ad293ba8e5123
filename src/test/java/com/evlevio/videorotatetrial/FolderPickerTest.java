/*
 * Exercises FolderPicker against Robolectric's external storage. setUp builds a small tree
 * (folders alpha/inner and Zeta, plus a plain file video.mp4), opens the picker at the storage
 * root and keeps the dialog it shows. Each test then drives that dialog through its custom title,
 * its list or the back key. It checks the picker's currentPath and the listed entries, which hold
 * folders only, so video.mp4 never appears.
 */
package com.evlevio.videorotatetrial;

import static com.evlevio.videorotatetrial.VideoListActivityTest.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {
	String root;
	FolderPicker picker;
	AlertDialog dialog;

	@Before
	public void setUp() throws Exception {
		root = Environment.getExternalStorageDirectory().getAbsolutePath();
		new File(root, "alpha/inner").mkdirs();
		new File(root, "Zeta").mkdirs();
		new File(root, "video.mp4").createNewFile();
		picker = new FolderPicker(Robolectric.buildActivity(Activity.class).setup().get(), null);
		picker.open(root);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Child 1 of the custom title view acts as the new-folder button and opens a second dialog
	 * whose view is an EditText. The main looper is idled after the positive click so the picker's
	 * reaction has run before the caller asserts.
	 */
	void newFolder(String name) {
		ViewGroup title = (ViewGroup) shadowOf(dialog).getCustomTitleView();
		title.getChildAt(1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewFolderIsCreatedAndEntered() {
		newFolder("Clips");
		assertTrue(new File(root, "Clips").isDirectory());
		assertEquals(root + "/Clips", picker.currentPath);
		assertEquals(Arrays.asList(".."), entries(dialog));
	}

	@Test
	public void anExistingOrEmptyFolderNameIsRefused() {
		newFolder("Zeta");
		assertEquals("Failed to create 'Zeta' folder", ShadowToast.getTextOfLatestToast());
		newFolder("");
		assertEquals("Failed to create '' folder", ShadowToast.getTextOfLatestToast());
		assertEquals(root, picker.currentPath);
	}

	@Test
	public void foldersAreSortedWithDotDotOnlyBelowTheRoot() {
		// "Zeta" sorts before "alpha", so the order is by character code with capitals first. The
		// root offers no ".." entry. A path that does not exist sends the picker back to the root,
		// not to alpha, the folder it showed last.
		assertEquals(Arrays.asList("Zeta", "alpha"), entries(dialog));
		picker.open(root + "/alpha");
		assertEquals(Arrays.asList("..", "inner"), entries(ShadowAlertDialog.getLatestAlertDialog()));
		picker.open(root + "/missing");
		assertEquals(root, picker.currentPath);
	}

	@Test
	public void theBackKeyStaysAtTheRoot() {
		// At the root, back neither climbs higher nor dismisses the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(root, picker.currentPath);
		assertTrue(dialog.isShowing());
	}
}
