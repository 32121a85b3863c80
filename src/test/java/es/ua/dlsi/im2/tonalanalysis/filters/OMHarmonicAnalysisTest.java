/*
 * Checks that OMHarmonicAnalysis turns a MIDI file into one labelled segment per chord. It also
 * checks that onsets added before the call fix where segments start, and that getChordSeq lists
 * the chord tones of each segment. Finally, a missing file yields an empty segmentation, an empty
 * chord sequence and a log entry naming the path.
 */
package es.ua.dlsi.im2.tonalanalysis.filters;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OMHarmonicAnalysisTest {
	static final String EJEMPLO = "testData/harmonic/ejemplo.mid";

	static List<String> segments(OMSegmentation seg) {
		List<String> result = new ArrayList<String>();
		// The cursor is reset with first() before the hasNext/next walk, so the list starts at the
		// first segment.
		seg.first();
		while (seg.hasNext()) {
			OMSegment s = seg.next();
			// Each segment becomes "t1-t2 label", for example "0-960 Cmaj".
			result.add(s.get("t1") + "-" + s.get("t2") + " " + s.get("segment-data"));
		}
		return result;
	}

	@Test
	public void segmentationOfAMidiFileHasOneSegmentPerChord() {
		OMSegmentation seg = new OMHarmonicAnalysis().getSegmentation(EJEMPLO);
		assertTrue(seg instanceof OMHarmonicSegmentation);
		assertEquals(Arrays.asList("0-960 Cmaj", "960-1920 Fmaj", "1920-2880 G7", "2880-3840 Cmaj"), segments(seg));
	}

	@Test
	public void addedOnsetsFixTheSegmentStarts() {
		OMHarmonicAnalysis analysis = new OMHarmonicAnalysis();
		analysis.addOnset(0);
		// With onsets at 0 and 1920 only two segments remain, and the last one runs to the end of
		// the file at 3840.
		analysis.addOnset(1920);
		assertEquals(Arrays.asList("0-1920 Fmaj", "1920-3840 G7"), segments(analysis.getSegmentation(EJEMPLO)));
	}

	@Test
	public void chordSeqListsTheChordTonesOfEachSegment() {
		assertEquals("(6000 6400 6700 )(6500 6900 6000 )(6700 7100 6200 6500 )(6000 6400 6700 )",
				new OMHarmonicAnalysis().getChordSeq(EJEMPLO));
	}

	@Test
	public void missingFileGivesNothingAndLogsTheMessage() throws Exception {
		String missing = new File("target/no-such-file.mid").getAbsolutePath();
		OMHarmonicAnalysis analysis = new OMHarmonicAnalysis();
		assertEquals(0, analysis.getSegmentation(missing).size());
		// The log is read back from the fixed path the analysis writes to, and it must mention the
		// absolute path of the missing file.
		String log = new String(Files.readAllBytes(new File("/tmp/analysis.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains(missing));
		assertEquals("", analysis.getChordSeq(missing));
	}
}
