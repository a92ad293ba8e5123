/*
 * Checks Mp4Parser on the sample clip. parse builds a parser with a null first argument and
 * asserts that parseFile succeeds; rotationOf chains findVideoTrack, readTrackFields and
 * computeRotation to read a file's rotation. The write test works on a copy in a temporary folder
 * so the sample stays untouched. Its byte-compare helper and rotationOf are shared with the
 * activity tests.
 */
package com.evlevio.videorotatetrial;

import static com.evlevio.videorotatetrial.VideoListActivityTest.SAMPLES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.LinkedHashMap;

public class Mp4ParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static Mp4Parser parse(File file) {
		Mp4Parser parser = new Mp4Parser(null, file.getPath());
		assertTrue(parser.parseFile());
		return parser;
	}

	static int rotationOf(File file) {
		Mp4Parser parser = parse(file);
		return parser.computeRotation(parser.readTrackFields(parser.findVideoTrack()));
	}

	@Test
	public void findsTheVideoAndAudioTracks() {
		Mp4Parser parser = parse(new File(SAMPLES, "clip.mp4"));
		assertEquals("isom", parser.fileType);
		// trackMaps keys end in the box's ordinal, and the value kept for trak_1 is used below as
		// a file offset.
		assertTrue(parser.trackMaps.keySet().containsAll(java.util.List.of("trak_1", "stsd_1", "trak_2", "stsd_2")));
		assertEquals("trak_1", parser.findVideoTrack());
		assertEquals(1, parser.videoTrackId);
		assertEquals(2, parser.audioTrackId);
	}

	@Test
	public void computesEachRotationAndRefusesOtherMatrices() {
		Mp4Parser parser = parse(new File(SAMPLES, "clip.mp4"));
		LinkedHashMap fields = parser.readTrackFields("trak_1");
		for (int angle = 0; angle < 360; angle += 90) {
			parser.setRotation(fields, angle);
			assertEquals(angle, parser.computeRotation(fields));
		}
		parser.setRotation(fields, 0);
		// The first and fifth matrix entries (bytes 0 and 16) are 16.16 fixed point, so 2 * 65536
		// sets both to 2.0. That scaled matrix matches none of the four rotations, so
		// computeRotation gives -1.
		ByteBuffer.wrap((byte[]) fields.get("matrix")).putInt(0, 2 * 65536).putInt(16, 2 * 65536);
		assertEquals(-1, parser.computeRotation(fields));
	}

	@Test
	public void writingTheMatrixChangesOnlyItsBytes() throws Exception {
		File copy = folder.newFile("copy.mp4");
		Files.copy(new File(SAMPLES, "clip.mp4").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Mp4Parser parser = parse(copy);
		LinkedHashMap fields = parser.readTrackFields("trak_1");
		parser.setRotation(fields, 270);
		assertTrue(parser.writeMatrix(fields, "trak_1"));
		// The matrix lies 48 bytes past the offset kept for trak_1 in a version-0 track header. A
		// version-1 header widens three fields by four bytes each, hence 60 in the activity test.
		assertOnlyTheMatrixDiffers(new File(SAMPLES, "clip.mp4"), copy, (Long) parser.trackMaps.get("trak_1") + 48);
		assertEquals(270, rotationOf(copy));
	}

	/** The 36 matrix bytes at matrix are the only ones in which copy differs from original. */
	static void assertOnlyTheMatrixDiffers(File original, File copy, long matrix) throws Exception {
		// Lengths are compared first, so a write that grew or shrank the file fails before the
		// byte loop.
		byte[] before = Files.readAllBytes(original.toPath()), after = Files.readAllBytes(copy.toPath());
		assertEquals(before.length, after.length);
		for (int i = 0; i < before.length; i++)
			if (i < matrix || i >= matrix + 36)
				assertEquals(before[i], after[i]);
	}
}
