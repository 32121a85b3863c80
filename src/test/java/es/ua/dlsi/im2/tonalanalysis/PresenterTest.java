/*
 * Tests the tonal-analysis presenter, its console entry point and HarmonicAnalyzer's segmentation.
 * runMain swaps System.out and System.err for in-memory buffers around SimpleConsoleView.main, so
 * the printed text can be parsed. Scores are written by TestScores into a temporary folder, then
 * read by name. The usage case runs in a child JVM, because it ends the process with a status.
 */
package es.ua.dlsi.im2.tonalanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.ua.dlsi.im2.TestScores;
import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.harmonic.HarmonicAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawTonalAnalysisItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PresenterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * These type names form the first tab-separated field of each printed analysis item.
	 */
	static final String HARMONY = "es.ua.dlsi.im2.model.Harmony", KEY = "es.ua.dlsi.im2.model.KeySignature";

	/** Runs the main; returns { stdout, stderr } */
	static String[] runMain(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		// Autoflush makes everything printed reach the buffers before toString reads them.
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			SimpleConsoleView.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	/**
	 * The job: for each analyzer the console prints the title, every part's played notes, then the
	 * items sorted by time. On I (C, E) V7 | I, three Academic segments, Academic and Harmonic both
	 * give Cmaj G7 Cmaj, Academic in C major.
	 */
	@Test
	public void consoleViewPrintsSongNotesAndSortedAnalysisWithEachAnalyzer() throws Exception {
		File score = TestScores.write(folder.getRoot(), 0, 4, null, "C5:h D5:h | C5:w", "E4:h B4:h | G4:w",
				"C4:h F4:h | E4:w", "C3:h G2:h | C3:w");
		// Each part(...) call takes pitch, onset, duration triples; the halves last 960 ticks and
		// the whole 1920.
		String notes = "Song: Test\n" + part(72, 0, 960, 74, 960, 960, 72, 1920, 1920)
				+ part(64, 0, 960, 71, 960, 960, 67, 1920, 1920) + part(60, 0, 960, 65, 960, 960, 64, 1920, 1920)
				+ part(48, 0, 960, 43, 960, 960, 48, 1920, 1920) + "\nResult of the analysis\n";
		for (String analyzer : new String[] { "Random", "Harmonic", "Academic" }) {
			String out = runMain(analyzer, score.getPath())[0];
			// Drops anything printed before the song and all carriage returns, so the prefix check
			// works whatever the line ends.
			out = out.substring(out.indexOf("Song: ")).replace("\r", "");
			assertTrue(analyzer + ":\n" + out, out.startsWith(notes));
			TreeMap<Long, String> harmonies = new TreeMap<>(), keys = new TreeMap<>();
			// Each item after the notes takes two lines: a header with type and time separated by
			// tabs, then its content.
			Scanner lines = new Scanner(out.substring(notes.length()));
			long last = -1;
			while (lines.hasNextLine()) {
				String[] head = lines.nextLine().split("\t");
				long time = Long.parseLong(head[1]);
				// Times must never decrease from one item to the next.
				assertTrue(analyzer + " sorted:\n" + out, time >= last);
				last = time;
				String content = lines.nextLine().trim();
				assertTrue(head[0], head[0].equals(HARMONY) || head[0].equals(KEY));
				// put returns null only if no earlier item of the same type has that time, so a
				// duplicate fails.
				assertEquals(null, (head[0].equals(HARMONY) ? harmonies : keys).put(time, content));
			}
			if (analyzer.equals("Random")) {
				// Random output varies, so only harmonies at 0 and 1920 are required, and each key
				// change must share a time with a harmony.
				assertTrue(harmonies.toString(), harmonies.containsKey(0L) && harmonies.containsKey(1920L));
				assertTrue(keys.toString(), harmonies.keySet().containsAll(keys.keySet()));
			} else {
				assertEquals(analyzer, "[0, 960, 1920]", harmonies.keySet().toString());
				assertTrue(harmonies.toString(), harmonies.get(0L).contains(", Cmaj")
						&& harmonies.get(960L).contains(", G7") && harmonies.get(1920L).contains(", Cmaj"));
				// Academic prints a single C major key at 0; Harmonic prints none.
				assertEquals(analyzer.equals("Academic") ? "{0=C major}" : "{}", keys.toString());
			}
		}
	}

	static String part(long... pitchOnsetDuration) {
		StringBuilder sb = new StringBuilder("----------\n");
		// The argument count must be a multiple of three, or the i + 2 read runs past the end.
		for (int i = 0; i < pitchOnsetDuration.length; i += 3) {
			// For example, part(72, 0, 960) adds the line "\t[pitch=72, onset=0, duration=960.0]".
			sb.append("\t[pitch=" + pitchOnsetDuration[i] + ", onset=" + pitchOnsetDuration[i + 1] + ", duration="
					+ pitchOnsetDuration[i + 2] + ".0]\n");
		}
		return sb.append("\n----------\n").toString();
	}

	/** The items of the analysis are sorted by time, key changes among the harmonies. */
	@Test
	public void itemsAreSortedByTimeAcrossKeysAndHarmonies() throws Exception {
		final TonalAnalysis fixed = new TonalAnalysis();
		// Harmonies and the key are added out of time order, so the presenter itself must sort
		// them.
		fixed.addHarmony(new Harmony(2880));
		fixed.addHarmony(new Harmony(0));
		fixed.addKeySignature(new KeySignature(1920, 1, "M"));
		fixed.addHarmony(new Harmony(960));
		Presenter presenter = new Presenter("Random");
		// An anonymous subclass replaces the presenter's analyzer field, so the items come from
		// fixed and not from any song.
		presenter.analyzer = new RandomAnalyzer() {
			@Override
			public TonalAnalysis analyze(Song song) {
				return fixed;
			}
		};
		presenter.analyze();
		ArrayList<String> items = new ArrayList<>();
		for (RawTonalAnalysisItem item : presenter.getTonalAnalysisItems()) {
			items.add(item.getTime() + " " + item.getType().replace("es.ua.dlsi.im2.model.", ""));
		}
		assertEquals("[0 Harmony, 960 Harmony, 1920 KeySignature, 2880 Harmony]", items.toString());
	}

	/**
	 * Harmonic: one harmony per segment of its own segmentation, at its onset, with the chord that
	 * sounds there; I IV V7 I | I I: the repeated tonic joins one segment.
	 */
	@Test
	public void harmonicLabelsEachOfItsSegmentsWithTheSoundingChord() throws Exception {
		File score = TestScores.write(folder.getRoot(), 0, 4, null, "E5:q F5:q D5:q E5:q | E5:h G5:h",
				"C5:q C5:q B4:q C5:q | C5:h C5:h", "G4:q A4:q F4:q G4:q | G4:h E4:h", "C3:q F3:q G3:q C3:q | C3:h C3:h");
		HarmonicAnalyzer analyzer = (HarmonicAnalyzer) AnalyzerFactory.create("Harmonic");
		TonalAnalysis analysis = analyzer.analyze(new MusicXMLWithHarmonyImporter().importSong(score));
		ArrayList<String> segments = new ArrayList<>(), labels = new ArrayList<>();
		for (Segment s : analyzer.getSegments()) {
			segments.add(s.getFrom().getTime() + "-" + s.getTo().getTime());
		}
		for (Harmony h : analysis.getHarmonies()) {
			labels.add(h.getTime() + ":" + h.getShortDescription());
		}
		// One segment per quarter of bar 1; the fourth chord's tonic merges with bar 2's two
		// halves: 1440 + 480 + 960 + 960 = 3840.
		assertEquals("[0-480, 480-960, 960-1440, 1440-3840]", segments.toString());
		assertEquals("[0:Cmaj, 480:Fmaj, 960:G7, 1440:Cmaj]", labels.toString());
		assertTrue(analysis.getKeyChanges().isEmpty());
	}

	/**
	 * An unknown analyzer, a missing file and a wrong argument count end as the code reports them.
	 */
	@Test
	public void wrongAnalyzerFileOrArgumentsEndAsReported() throws Exception {
		File score = TestScores.write(folder.getRoot(), 0, 4, null, "C4:w");
		String[] r = runMain("Foo", score.getPath());
		// main reports the exception on stderr, with its class name and message, instead of
		// throwing, and prints no song.
		assertTrue(r[1], r[1].startsWith(TonalAnalysisException.class.getName() + ": Unknown analyzer name: Foo"));
		assertFalse(r[0].contains("Song:"));

		File missing = new File(folder.getRoot(), "missing.xml");
		r = runMain("Random", missing.getPath());
		assertTrue(r[1], r[1].startsWith(
				TonalAnalysisException.class.getName() + ": File " + missing.getAbsolutePath() + " does not exist"));
		assertFalse(r[0].contains("Song:"));

		// A child JVM on the same class path; the usage case exits with status 1, which would end
		// the test run if called in-process.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), SimpleConsoleView.class.getName(), "Random")
						.redirectErrorStream(true).start();
		// The "\\A" delimiter reads the whole merged stdout and stderr as one token.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		assertEquals(1, p.waitFor());
		assertEquals("Use: SimpleConsoleView <analyzer> <XML filename>", out.trim());
	}
}
