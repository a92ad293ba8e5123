/*
 * The start, in the place of the device's home screen, which Robolectric lacks. Run by
 * `mvn -B test -Dtest=Launcher [-Dvideos=FOLDER]`: it puts the MP4 files of FOLDER (default: the
 * sample videos) on the external storage, has the media scanner stand-in index them, starts the
 * manifest's launcher activity, waits for its list, prints each row as the screen shows it and
 * writes a PNG screenshot of the window to target/launcher.png.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.videorotatetrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** Copies the folder's MP4 files into dir and has the media scanner index each copy. */
	public static void putVideos(File folder, File dir) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		dir.mkdirs();
		for (File file : folder.listFiles()) {
			if (!file.getName().endsWith(".mp4"))
				continue;
			File copy = new File(dir, file.getName());
			Files.copy(file.toPath(), copy.toPath());
			MediaScannerConnection.scanFile(context, new String[] { copy.getPath() }, null, null);
		}
	}

	/** Starts the manifest's launcher activity and runs its main looper until its list has a cursor. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		ListView list = activity.findViewById(R.id.listVideos);
		waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		putVideos(new File(System.getProperty("videos", "src/test/resources/videos")),
				Environment.getExternalStorageDirectory());
		Activity activity = launch();
		ListView list = activity.findViewById(R.id.listVideos);
		if (activity.findViewById(R.id.no_videos_layout).getVisibility() == View.VISIBLE)
			System.out.println("No videos");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(String.join(" |", ((TextView) row.findViewById(R.id.filename)).getText(),
					((TextView) row.findViewById(R.id.timeDateView)).getText(),
					((TextView) row.findViewById(R.id.sizeView)).getText(),
					" " + ((TextView) row.findViewById(R.id.video_dur)).getText()));
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File png = new File("target/launcher.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
