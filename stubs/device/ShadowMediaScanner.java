/*
 * Stand-in for the device's media scanner, which Robolectric lacks: a shadow of
 * MediaScannerConnection.scanFile that puts each file's row into the media store (path, display name,
 * size, date taken from the modification time, duration in ms from the MP4's movie header), then
 * reports the path and the row's URI to the listener, as the device's scanner does.
 */
package device;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Video;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Scans each path synchronously, so the listener is called before scanFile returns, whereas
 * Android's MediaScannerConnection scans in a separate service and reports each path later,
 * asynchronously.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		// The mimeTypes argument is ignored here, unlike Android, which uses it as a hint for each
		// file's type.
		for (String path : paths) {
			File file = new File(path);
			ContentValues values = new ContentValues();
			values.put(Video.Media.DATA, path);
			values.put(Video.Media.DISPLAY_NAME, file.getName());
			values.put(Video.Media.SIZE, file.length());
			values.put(Video.Media.DATE_TAKEN, file.lastModified());
			values.put(Video.Media.DURATION, durationMs(file));
			// a scan of a known path replaces its row
			context.getContentResolver().delete(Video.Media.EXTERNAL_CONTENT_URI, Video.Media.DATA + " = ?",
					new String[] { path });
			Uri uri = context.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
			if (callback != null)
				callback.onScanCompleted(path, uri);
		}
	}

	/** The duration of moov/mvhd in ms, or 0 when the file has none. */
	static long durationMs(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long pos = 0, end = in.length();
			while (pos + 8 <= end) {
				in.seek(pos);
				long size = in.readInt() & 0xffffffffL;
				int type = in.readInt();
				if (type == 0x6d6f6f76) { // moov: step inside
					pos += 8;
					continue;
				}
				if (type == 0x6d766864) { // mvhd
					boolean wide = in.readByte() == 1;
					in.skipBytes(wide ? 19 : 11);
					long timescale = in.readInt() & 0xffffffffL;
					long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
					return timescale == 0 ? 0 : duration * 1000 / timescale;
				}
				if (size < 8)
					return 0;
				pos += size;
			}
		} catch (IOException e) {
			return 0;
		}
		return 0;
	}
}
