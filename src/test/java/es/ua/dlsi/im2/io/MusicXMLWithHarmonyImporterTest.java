package es.ua.dlsi.im2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.ua.dlsi.im2.TestScores;
import es.ua.dlsi.im2.model.Accidentals;
import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MusicXMLWithHarmonyImporterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Song importScore(int fifths, int beats, String extra, String... parts) throws Exception {
		return new MusicXMLWithHarmonyImporter().importSong(TestScores.write(folder.getRoot(), fifths, beats, extra, parts));
	}

	/** "time:midi:duration" of each played note */
	static String played(Part part) {
		ArrayList<String> r = new ArrayList<>();
		for (Note n : part.getPlayedNotes()) {
			r.add(n.getTime() + ":" + n.getMidiPitch() + ":" + n.getDuration());
		}
		return r.toString();
	}

	static String times(Iterable<ScoreSoundingElement> elements) {
		ArrayList<String> r = new ArrayList<>();
		for (ScoreSoundingElement e : elements) {
			r.add(e.getClass().getSimpleName() + "@" + e.getTime());
		}
		return r.toString();
	}

	/**
	 * Notes, accidentals, rests, chords and ties become score elements at tick times (480 a
	 * quarter), and the played notes hold one note per sounding score note, without rests, a tie
	 * (also across a barline, and from each note of a chord) lengthening the note it continues.
	 */
	@Test
	public void importsNotesRestsChordsAndTiesIntoPlayedNotes() throws Exception {
		Song song = importScore(0, 4, null, "r:q C4:e D#4:e Bb4:h~ | ~Bb4:q C4:q +E4:q +G4:q r:h", "C3:w~ | ~C3:h~ ~C3:h",
				"r:h C4:h~ +E4:h~ | ~C4:h +~E4:h r:h");
		Part upper = song.getParts().get(0);
		ArrayList<ScoreSoundingElement> el = upper.getScoreSoundingElementsAsVector();
		assertEquals("[Rest@0, ScoreNote@480, ScoreNote@720, ScoreNote@960, ScoreNote@1920, ScoreChord@2400, Rest@2880]",
				times(el));
		assertEquals(Accidentals.SHARP, ((ScoreNote) el.get(2)).getAccidental());
		assertEquals(Accidentals.FLAT, ((ScoreNote) el.get(3)).getAccidental());
		assertSame(el.get(3), ((ScoreNote) el.get(4)).getTiedFrom());
		assertEquals(3, el.get(5).getAllScoreNotes().size());
		assertEquals("[480:60:240, 720:63:240, 960:70:1440, 2400:60:480, 2400:64:480, 2400:67:480]", played(upper));
		assertEquals("[0:48:3840]", played(song.getParts().get(1)));
		assertEquals("[960:60:1920, 960:64:1920]", played(song.getParts().get(2)));
		assertEquals("[Bar [number=1, time=0], Bar [number=2, time=1920]]", song.getBars().toString());
	}

	static final String NOTE_D4 = "<note><pitch><step>D</step><octave>4</octave></pitch><duration>2</duration><type>quarter</type></note>";

	/**
	 * Title, part names, key (fifths and mode), time signature with its bar length, and the
	 * harmony elements (root with alter, kind, bass, or a function instead of a root) at the onset
	 * of the note that follows them.
	 */
	@Test
	public void importsTitleKeyTimeAndHarmonies() throws Exception {
		String harmonies = "<harmony><root><root-step>B</root-step><root-alter>-1</root-alter></root>"
				+ "<kind>major-seventh</kind><bass><bass-step>D</bass-step></bass></harmony>" + NOTE_D4
				+ "<harmony><function>V</function><kind>dominant</kind></harmony>";
		Song song = importScore(-2, 3, harmonies, "C4:h | D4:h r:q", "C3:h r:q | C3:h r:q");
		assertEquals("Test", song.getTitle());
		assertEquals("V1", song.getParts().get(1).getName());
		assertEquals("[Bb major]", song.getKeySignatures().toString());
		TimeSignature ts = song.getTimeSignatures().first();
		assertEquals(3, ts.getNumerator());
		assertEquals(1440, ts.getMeasureDuration(song.getResolution()));
		ArrayList<Long> bars = new ArrayList<>();
		for (Bar b : song.getBars()) {
			bars.add(b.getTime());
		}
		assertEquals("[0, 1440]", bars.toString());
		ArrayList<String> hs = new ArrayList<>();
		for (Harmony h : song.getHarmonies()) {
			hs.add(h.getTime() + ":" + h.getShortDescription() + ":" + h.getKind());
		}
		assertEquals("[0:Bbmaj7:MAJOR_SEVENTH, 480:V7:DOMINANT]", hs.toString());
		assertTrue(song.getHarmonies().first().toString().contains("bass=D"));

		song = importScore(0, 4, "<attributes><key><fifths>-3</fifths><mode>minor</mode></key></attributes>", "C4:w");
		assertEquals("[C minor]", song.getKeySignatures().toString());
	}

	/**
	 * A short first measure is an anacrusis: its notes, chords included, are shifted to end on the
	 * first barline, and the next bar starts one whole measure after the first.
	 */
	@Test
	public void shiftsAnacrusisNotesToEndOnTheBarline() throws Exception {
		Song song = importScore(0, 4, null, "G4:q +B4:q | C5:w", "D4:e E4:e | C4:w");
		assertEquals("[1440:67:480, 1440:71:480, 1920:72:1920]", played(song.getParts().get(0)));
		assertEquals("[1440:62:240, 1680:64:240, 1920:60:1920]", played(song.getParts().get(1)));
		assertEquals("[Bar [number=1, time=0], Bar [number=2, time=1920]]", song.getBars().toString());
	}

	static String note(String step, int duration, String type, String more) {
		return "<note><pitch><step>" + step + "</step><octave>4</octave></pitch><duration>" + duration + "</duration><type>"
				+ type + "</type>" + more + "</note>";
	}

	/**
	 * Time advances by the durations of the file, whatever its divisions: triplet eighths take a
	 * third of a quarter each, and a grace note takes its time from the note that follows it.
	 */
	@Test
	public void advancesByTheDurationsOfTheFile() throws Exception {
		String triplet = "<time-modification><actual-notes>3</actual-notes><normal-notes>2</normal-notes></time-modification>";
		Song song = new MusicXMLWithHarmonyImporter().importSong(write("<?xml version=\"1.0\"?><score-partwise><part-list>"
				+ "<score-part id=\"P1\"/></part-list><part id=\"P1\"><measure number=\"1\"><attributes><divisions>960"
				+ "</divisions><time><beats>3</beats><beat-type>8</beat-type></time></attributes>" + note("C", 320, "eighth", triplet)
				+ note("D", 320, "eighth", triplet) + note("E", 320, "eighth", triplet) + note("A", 120, "32nd", "")
				+ note("B", 360, "eighth", "<dot/>") + "</measure><measure number=\"2\"><attributes><divisions>2</divisions>"
				+ "</attributes><note><grace/><pitch><step>B</step><octave>3</octave></pitch><type>eighth</type></note>"
				+ note("F", 2, "quarter", "") + note("G", 1, "eighth", "") + "</measure></part></score-partwise>"));
		Part part = song.getParts().get(0);
		assertEquals("[ScoreNote@0, ScoreNote@160, ScoreNote@320, ScoreNote@480, ScoreNote@540, ScoreNote@720, "
				+ "ScoreNote@840, ScoreNote@1200]", times(part.getScoreSoundingElements()));
		assertTrue(part.getScoreSoundingElementsAsVector().get(5).isGraceNote());
	}

	/** What it cannot read ends in an ImportException. */
	@Test
	public void rejectsWhatItCannotRead() throws Exception {
		File[] bad = { write("<?xml version=\"1.0\"?><score-timewise/>"),
				TestScores.write(folder.getRoot(), 0, 4, "<harmony><kind>major</kind></harmony>", "C4:w"),
				TestScores.write(folder.getRoot(), 0, 4,
						"<harmony><root><root-step>C</root-step></root><kind>nonsense</kind></harmony>", "C4:w") };
		for (File file : bad) {
			try {
				new MusicXMLWithHarmonyImporter().importSong(file);
				fail(file.getName());
			} catch (ImportException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Song: " + file.getAbsolutePath()));
			}
		}
	}

	File write(String xml) throws IOException {
		return TestScores.writeText(folder.newFile(), xml);
	}
}
