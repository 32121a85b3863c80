package es.ua.dlsi.im2.tonalanalysis.academic;

import static org.junit.Assert.*;

import es.ua.dlsi.im2.model.*;

import java.util.*;

import org.junit.Test;

public class ChordFinderTest {

	/** "C4", "Eb4", "r" (a rest), "gD4" (a grace note), all at time 0 */
	static Set<TonalAnalysisChord> find(String... names) throws Exception {
		Part part = new Song().addPart();
		TreeSet<ScoreNote> notes = new TreeSet<>();
		for (String n : names) {
			if (n.equals("r")) {
				notes.add(new Rest(part, 0, Figures.QUARTER, 0));
				continue;
			}
			String s = n.replace("g", "");
			ScoreNote sn = new ScoreNote(part, 0, NoteNames.valueOf(s.substring(0, 1)), s.charAt(s.length() - 1) - '0',
					Accidentals.accidentalFromName(s.substring(1, s.length() - 1)), Figures.QUARTER, 0);
			sn.setGraceNote(n.startsWith("g"));
			notes.add(sn);
		}
		return new ChordFinder(notes).findChords();
	}

	/** The chord types found for each list of chord notes */
	static String byNotes(Set<TonalAnalysisChord> chords) {
		TreeMap<String, TreeSet<ChordType>> map = new TreeMap<>();
		for (TonalAnalysisChord c : chords) {
			assertEquals(c.getNotes().get(0), c.getRoot());
			if (!map.containsKey(c.getNotes().toString())) {
				map.put(c.getNotes().toString(), new TreeSet<ChordType>());
			}
			map.get(c.getNotes().toString()).add(c.getChordType());
		}
		return map.toString();
	}

	@Test
	public void chordsStackThirdsAndFifthsUpFromTheRoot() throws Exception {
		// doubled C, a rest and a grace note left out; E-G-C or G-C-E are not stacks of thirds
		assertEquals("{[C, E, G]=[MAJOR, MAJ7MIN, MAJ7MAJ], [C, E]=[MAJOR, AUGMENTED, MAJ7MIN, MAJ7MAJ, AUG7MAJ], "
				+ "[C, G]=[MAJOR, MINOR, MAJ7MIN, MAJ7MAJ, MIN7MIN], [E, G]=[MINOR, DIMINISHED, MIN7MIN, DIM7MIN, DIM7DIM]}",
				byNotes(find("E4", "C5", "G4", "C4", "r", "gD4")));
		assertEquals("{}", byNotes(find("C4", "C5", "r")));
	}

	@Test
	public void chordsOfOneTypeAreOrderedConsistently() throws Exception {
		// the hash codes of the pitch lists spread over the whole int range
		ArrayList<TonalAnalysisChord> chords = new ArrayList<>();
		for (NoteNames a : NoteNames.values()) {
			for (NoteNames b : NoteNames.values()) {
				if (a != b) {
					chords.add(new TonalAnalysisChord(new PitchClass(a), ChordType.MAJOR,
							new ArrayList<>(Arrays.asList(new PitchClass(a), new PitchClass(b)))));
				}
			}
		}
		for (TonalAnalysisChord x : chords) {
			for (TonalAnalysisChord y : chords) {
				for (TonalAnalysisChord z : chords) {
					assertFalse(x + " " + y + " " + z, x.compareTo(y) < 0 && y.compareTo(z) < 0 && x.compareTo(z) >= 0);
				}
			}
		}
	}

	@Test
	public void spellingDecidesTheChord() throws Exception {
		String g7 = byNotes(find("B3", "F4", "D4", "G2"));
		assertTrue(g7, g7.contains("[G, B, D, F]=[MAJ7MIN]"));
		assertTrue(g7, g7.contains("[B, D, F]=[DIMINISHED, DIM7MIN, DIM7DIM]"));
		assertTrue(g7, g7.contains("[G, B]=") && g7.contains("[D, F]="));
		assertTrue(byNotes(find("C4", "Eb4", "G4")).contains("[C, Eb, G]=[MINOR, MIN7MIN]"));
		// D# is no third above C, but an augmented fifth above G
		assertEquals("{[C, G]=[MAJOR, MINOR, MAJ7MIN, MAJ7MAJ, MIN7MIN], [G, D#]=[AUGMENTED, AUG7MAJ]}",
				byNotes(find("C4", "D#4", "G4")));
	}
}
