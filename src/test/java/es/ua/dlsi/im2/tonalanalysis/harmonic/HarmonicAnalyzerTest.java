package es.ua.dlsi.im2.tonalanalysis.harmonic;

import static org.junit.Assert.*;

import es.ua.dlsi.im2.io.MidiSongImporter;
import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClasses;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HarmonicAnalyzerTest {
	/** testData/harmonic/ejemplo.mid: C F G7 C, half notes at 480 ticks per quarter */
	static Song ejemplo() throws Exception {
		return new MidiSongImporter().importSong(new File("testData/harmonic/ejemplo.mid"));
	}

	/** A song of one part per array of {time, pitch, duration} notes */
	static Song song(long[][]... parts) {
		Song song = new Song();
		for (long[][] notes : parts) {
			Part part = song.addPart();
			for (long[] n : notes) {
				part.addNote(new Note(part, n[0], (int) n[1], n[2]));
			}
		}
		return song;
	}

	static List<String> harmonies(TonalAnalysis analysis) {
		List<String> result = new ArrayList<String>();
		for (Harmony h : analysis.getHarmonies()) {
			result.add(h.getTime() + " " + h.getShortDescription());
		}
		return result;
	}

	static SegmentLabels labels(Segment s) {
		return (SegmentLabels) s.getDecoration(SegmentLabels.class);
	}

	static List<String> segments(HarmonicAnalyzer analyzer) {
		List<String> result = new ArrayList<String>();
		for (Segment s : analyzer.getSegments()) {
			WeightedChordLabel l = labels(s).getBestLabel();
			result.add(s.getFrom().getTime() + "-" + s.getTo().getTime() + " " + l.getRoot() + " " + l.getChordType()
					+ " " + l.getWeight());
		}
		return result;
	}

	@Test
	public void analyzeLabelsEachChordOfTheMidiFile() throws Exception {
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		TonalAnalysis analysis = analyzer.analyze(ejemplo());
		assertEquals(Arrays.asList("0 Cmaj", "960 Fmaj", "1920 G7", "2880 Cmaj"), harmonies(analysis));
		assertEquals(Arrays.asList(0L, 960L, 1920L, 2880L, 3840L), analyzer.getPartitionPoints());
	}

	@Test
	public void mainAnalyzesTheExampleWithoutException() {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured));
		try {
			HarmonicAnalyzer.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertFalse(captured.toString(), captured.toString().contains("Exception"));
	}

	@Test
	public void fixedOnsetsGiveOneLabelledSegmentEach() throws Exception {
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		TonalAnalysis analysis = analyzer.analyze(ejemplo(), new ArrayList<Long>(Arrays.asList(0L, 1920L)));
		// [0,1920) holds C E G C + F A C F: F major 4 beats C major 2. The last runs to the end:
		// G7 and C major both score 3 there, and G7 has 3 notes on its root against 2
		assertEquals(Arrays.asList("0-1920 F MAJOR 4.0", "1920-3840 G MAJ7MIN 3.0"), segments(analyzer));
		assertEquals(Arrays.asList("0 Fmaj", "1920 G7"), harmonies(analysis));

		// onsets given through put switch analyze(song) to the fixed segments
		HarmonicAnalyzer put = new HarmonicAnalyzer();
		put.put("onsets", new ArrayList<Long>(Arrays.asList(0L, 1920L)));
		assertEquals(harmonies(analysis), harmonies(put.analyze(ejemplo())));

		// the last segment ends with the note that ends last, the bass held under a later note
		analyzer.analyze(song(new long[][] { { 0, 48, 2880 }, { 960, 64, 480 } }), new ArrayList<Long>(Arrays.asList(0L, 960L)));
		assertEquals(2880, analyzer.getSegments().get(1).getTo().getTime());
	}

	@Test
	public void segmentsSplitHeldNotesAndMergeWhileTheUnionScoresTheSum() throws Exception {
		// a bass C held 0-2880 in one part; E G, E G, F A in another
		Song song = song(new long[][] { { 0, 48, 2880 } },
				new long[][] { { 0, 64, 960 }, { 0, 67, 960 }, { 960, 64, 960 }, { 960, 67, 960 }, { 1920, 65, 960 },
						{ 1920, 69, 960 } });
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		TonalAnalysis analysis = analyzer.analyze(song);
		assertEquals(Arrays.asList(0L, 960L, 1920L, 2880L), analyzer.getPartitionPoints());
		// 3 + 3 <= 6 merges the two C chords; F A with the split bass C scores 3, and the union of
		// all, 5, is below 6 + 3
		assertEquals(Arrays.asList("0-1920 C MAJOR 6.0", "1920-2880 F MAJOR 3.0"), segments(analyzer));
		assertEquals(Arrays.asList("0 Cmaj", "1920 Fmaj"), harmonies(analysis));
	}

	@Test
	public void tiesGoToTheRootWeightThenToTheTypePriority() throws Exception {
		// E G: E minor, C major and E diminished all score 1; C has no note on its root, and
		// minor has a higher priority than diminished
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		TonalAnalysis analysis = analyzer.analyze(song(new long[][] { { 0, 64, 960 }, { 0, 67, 960 } }));
		assertEquals(Arrays.asList("0 Em"), harmonies(analysis));
		ArrayList<WeightedChordLabel> best = labels(analyzer.getSegments().get(0)).getLabels(3);
		assertEquals(ChordType.MINOR, best.get(0).getChordType());
		assertEquals(ChordType.DIMINISHED, best.get(1).getChordType());
		assertEquals(PitchClasses.C.getPitchClass(), best.get(2).getRoot());
		// full ties never compare equal, so no label of the 12 x 6 is lost
		assertEquals(72, labels(analyzer.getSegments().get(0)).getLabels(100).size());
	}

	@Test
	public void changeSegmentOffsetRescoresItAndResumesTheSearch() throws Exception {
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		analyzer.analyze(ejemplo());
		long id = analyzer.getSegments().get(1).getID();
		assertFalse(analyzer.changeSegmentOffset(-5, 2880));
		assertTrue(analyzer.changeSegmentOffset(id, 2880));
		// F A C F + G B D F G: G7 scores 5, F major only 1
		assertEquals(Arrays.asList("0-960 C MAJOR 4.0", "960-2880 G MAJ7MIN 5.0", "2880-3840 C MAJOR 4.0"),
				segments(analyzer));
		Segment changed = analyzer.getSegments().get(1);
		assertEquals(id, changed.getID());
		assertTrue(labels(changed).isActive());
	}

	@Test
	public void userLabelOverridesTheComputedOne() throws Exception {
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		analyzer.analyze(ejemplo());
		Segment second = analyzer.getSegments().get(1);
		assertTrue(new ChangeLabelCommand(analyzer, second.getID(), PitchClasses.D.getPitchClass(), ChordType.MINOR)
				.execute());
		WeightedChordLabel best = labels(second).getBestLabel();
		assertEquals(PitchClasses.D.getPitchClass(), best.getRoot());
		assertEquals(ChordType.MINOR, best.getChordType());
		assertFalse(analyzer.changeSegmentLabel(-5, PitchClasses.D.getPitchClass(), ChordType.MINOR));
	}

	@Test
	public void validateSegmentActivatesTheNextUnvalidatedOne() throws Exception {
		HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
		analyzer.analyze(ejemplo());
		List<Segment> segs = analyzer.getSegments();
		assertTrue(labels(segs.get(0)).isActive());
		assertEquals(-2, analyzer.validateSegment(-5));

		assertEquals(segs.get(2).getID(), analyzer.validateSegment(segs.get(1).getID()));
		for (int i = 0; i < 2; i++) {
			assertTrue(labels(segs.get(i)).isValidated());
			assertFalse(labels(segs.get(i)).isActive());
		}
		assertTrue(labels(segs.get(2)).isActive());
		assertFalse(labels(segs.get(2)).isValidated());

		assertEquals(-1, analyzer.validateSegment(segs.get(3).getID()));
		assertTrue(labels(segs.get(3)).isValidated());
	}
}
