/*
 * Imports a two-part score written by TestScores, changes it (lyrics, a key change, harmonies, a
 * third part), exports it with MusicXMLExporter and imports the result again. describe turns a
 * song into text so the original and the read-back song can be compared as whole strings.
 */
package es.ua.dlsi.im2.io;

import static org.junit.Assert.*;

import es.ua.dlsi.im2.TestScores;
import es.ua.dlsi.im2.model.*;

import java.io.File;
import java.util.Collections;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MusicXMLExporterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String describe(Song song, int parts) {
		StringBuilder sb = new StringBuilder(song.getTitle() + " " + song.getKeySignatures() + song.getTimeSignatures());
		for (Part p : song.getParts().subList(0, parts)) {
			sb.append('\n').append(p.getName()).append(':');
			for (ScoreSoundingElement e : p.getScoreSoundingElements()) {
				sb.append(' ').append(e.getTime()).append(e instanceof ScoreChord ? "{" : "");
				// A rest is a ScoreNote itself, so it is described as a one-item collection
				// instead of through its score notes.
				for (ScoreNote n : e.isRest() ? Collections.singleton((ScoreNote) e) : e.getAllScoreNotes()) {
					sb.append(n.isRest() ? "r" : n.getPitchClass() + "" + n.getOctave()).append(n.getTiedFrom() != null ? "~" : "")
							.append('/').append(n.getFigure()).append(n.getDots()).append(n.getLyrics().isEmpty() ? "" : n.getLyrics());
				}
			}
		}
		for (Harmony h : song.getHarmonies()) {
			sb.append('\n').append(h.getTime()).append(' ').append(h.getShortDescription());
		}
		return sb.toString();
	}

	@Test
	public void songReadsBackWithNotesChordsTiesRestsLyricsKeysAndHarmonies() throws Exception {
		// At 480 ticks a quarter, the top part holds a C5/E5 chord at 0, D5 at 960 tied to D5 at
		// 1920, a rest at 2400 and Bb4 at 2880; the low part holds a rest at 0, A3 at 480 and 960,
		// and F#3 at 1920.
		File in = TestScores.write(tmp.getRoot(), -1, 4, "<harmony><root><root-step>F</root-step></root><kind>major</kind></harmony>",
				"C5:h +E5:h D5:h~|~D5:q r:q Bb4:h", "r:q A3:q A3:h|F#3:w");
		Song song = new MusicXMLWithHarmonyImporter().importSong(in);
		Part top = song.getParts().get(0), low = song.getParts().get(1);
		top.getScoreSoundingElements().first().getAllScoreNotes().first().addLyric(1, "la");
		((ScoreNote) top.getScoreSoundingElements().last()).addLyric(2, "mi");
		((ScoreNote) low.getScoreSoundingElements().first()).addLyric(1, "x");
		PitchClass b = new PitchClass(NoteNames.B);
		// 1920 is the second barline of the 4/4 score.
		song.addKeySignature(new KeySignature(1920, b, Mode.MINOR));
		// inside the first part's chord, on an onset of the second; on a rest; on a flat root
		song.addHarmony(new Harmony(480, new PitchClass(NoteNames.A), HarmonyKind.MINOR));
		song.addHarmony(new Harmony(2400, new PitchClass(NoteNames.D), HarmonyKind.DOMINANT));
		song.addHarmony(new Harmony(2880, top.getScoreSoundingElements().last().getAllScoreNotes().first().getPitchClass(),
				HarmonyKind.MAJOR));
		// a part with a gap before and after a dotted note
		Part added = song.addPart();
		added.setName("Added");
		added.addScoreSoundingElement(new ScoreNote(added, 960, NoteNames.G, 4, Accidentals.NATURAL, Figures.QUARTER, 1));

		File out = new File(tmp.getRoot(), "out.xml");
		new MusicXMLExporter().exportSong(out, song);
		Song back = new MusicXMLWithHarmonyImporter().importSong(out);

		// Only the first two parts are compared, because the exported added part gains a rest
		// before its note.
		assertEquals(describe(song, 2), describe(back, 2));
		Part addedBack = back.getParts().get(2);
		assertEquals("Added", addedBack.getName());
		ScoreSoundingElement[] elements = addedBack.getScoreSoundingElements().toArray(new ScoreSoundingElement[0]);
		assertTrue(elements[0].isRest());
		assertEquals("ScoreNote [G4, time=960, figure=QUARTER]", elements[1].toString());
		assertEquals(1, elements[1].getDots());
		// The dotted quarter ends at 960 + 720 = 1680, yet the part read back lasts two full
		// 1920-tick bars.
		assertEquals(3840, addedBack.computeDuration());
	}
}
