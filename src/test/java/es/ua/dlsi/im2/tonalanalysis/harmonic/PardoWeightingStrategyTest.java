/*
 * Tests PardoWeightingStrategy. main prints a C major label, and computeWeight scores a label from
 * the notes that fall on its chord tones, less the notes off them and the tones with no note. It
 * also stores a root weight and the vocabulary priority of the type as extras, and
 * PardoTieBreakingStrategy uses these to order labels of equal weight.
 */
package es.ua.dlsi.im2.tonalanalysis.harmonic;

import static org.junit.Assert.*;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.PitchClasses;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

import org.junit.Test;

public class PardoWeightingStrategyTest {
	@Test
	public void mainPrintsItsLabel() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			PardoWeightingStrategy.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().startsWith("WeightedChordLabel [root=C, type=MAJOR"));
	}

	/**
	 * Builds a vocabulary of three chord types with priorities 5, 4 and 3, then weighs one label
	 * against the given notes.
	 */
	static WeightedChordLabel weigh(PitchClasses root, ChordType type, TreeSet<Note> notes) {
		AnalysisVocabulary vocabulary = new AnalysisVocabulary();
		vocabulary.add(ChordType.MAJOR, 5, "maj");
		vocabulary.add(ChordType.MAJ7MIN, 4, "7");
		vocabulary.add(ChordType.MINOR, 3, "m");
		WeightedChordLabel label = new WeightedChordLabel(root.getPitchClass(), type);
		new PardoWeightingStrategy().computeWeight(label, notes, vocabulary);
		return label;
	}

	@Test
	public void notesOnChordTonesCountAgainstOtherNotesAndMissingTones() {
		// the notes of main: C3 E3 C4, C3 E3 D4, C3 E3 E4
		TreeSet<Note> notes = new TreeSet<Note>();
		// Each row is {time, pitch, duration}; the asserted weights count each note once, whatever
		// its duration.
		long[][] ns = { { 0, 48, 2 }, { 0, 52, 2 }, { 0, 60, 2 }, { 2, 48, 1 }, { 2, 52, 1 }, { 2, 62, 1 },
				{ 3, 48, 1 }, { 3, 52, 1 }, { 3, 64, 1 } };
		for (long[] n : ns) {
			notes.add(new Note(null, n[0], (int) n[1], n[2]));
		}
		// 4 C + 4 E - 1 D - 1 missing G
		WeightedChordLabel cMajor = weigh(PitchClasses.C, ChordType.MAJOR, notes);
		assertEquals(6.0, cMajor.getWeight(), 0);
		// The root weight is the number of notes on the root: the four Cs.
		assertEquals(4, cMajor.getExtra(RootWeightTieBreakingStrategy.KEY));
		// The type extra is the priority given to MAJOR in weigh.
		assertEquals(5, cMajor.getExtra(ChordTypeTieBreakingStrategy.KEY));
		// 4 C + 4 E - 1 D - missing G and Bb
		assertEquals(5.0, weigh(PitchClasses.C, ChordType.MAJ7MIN, notes).getWeight(), 0);
		// A C E ties with C major, but no note falls on A
		WeightedChordLabel aMinor = weigh(PitchClasses.A, ChordType.MINOR, notes);
		assertEquals(6.0, aMinor.getWeight(), 0);
		assertEquals(0, aMinor.getExtra(RootWeightTieBreakingStrategy.KEY));
		assertEquals(3, aMinor.getExtra(ChordTypeTieBreakingStrategy.KEY));

		PardoTieBreakingStrategy ties = new PardoTieBreakingStrategy();
		// Both labels weigh 6, so the tie goes to the root weight, 4 against 0.
		assertTrue(ties.compare(cMajor, aMinor) > 0);
		assertTrue(ties.compare(aMinor, cMajor) < 0);
	}
}
