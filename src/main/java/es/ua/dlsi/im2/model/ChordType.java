package es.ua.dlsi.im2.model;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Chords built by stacking thirds on the root, named by the quality of the triad and then the
 * quality of the seventh (MAJ7MIN is a major triad with a minor seventh, the dominant seventh).
 */
public enum ChordType {
	MAJOR(HarmonyKind.MAJOR, Intervals.THIRD_MAJOR_ASC, Intervals.THIRD_MINOR_ASC),
	MINOR(HarmonyKind.MINOR, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MAJOR_ASC),
	DIMINISHED(HarmonyKind.DIMINISHED, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MINOR_ASC),
	AUGMENTED(HarmonyKind.AUGMENTED, Intervals.THIRD_MAJOR_ASC, Intervals.THIRD_MAJOR_ASC),
	MAJ7MIN(HarmonyKind.DOMINANT, Intervals.THIRD_MAJOR_ASC, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MINOR_ASC),
	MAJ7MAJ(HarmonyKind.MAJOR_SEVENTH, Intervals.THIRD_MAJOR_ASC, Intervals.THIRD_MINOR_ASC,
			Intervals.THIRD_MAJOR_ASC),
	MIN7MIN(HarmonyKind.MINOR_SEVENTH, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MAJOR_ASC,
			Intervals.THIRD_MINOR_ASC),
	DIM7MIN(HarmonyKind.HALF_DIMINISHED, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MINOR_ASC,
			Intervals.THIRD_MAJOR_ASC),
	DIM7DIM(HarmonyKind.DIMINISHED_SEVENTH, Intervals.THIRD_MINOR_ASC, Intervals.THIRD_MINOR_ASC,
			Intervals.THIRD_MINOR_ASC),
	// MusicXML has no augmented-major seventh: its augmented-seventh (minor seventh) is the nearest
	AUG7MAJ(HarmonyKind.AUGMENTED_SEVENTH, Intervals.THIRD_MAJOR_ASC, Intervals.THIRD_MAJOR_ASC,
			Intervals.THIRD_MINOR_ASC);

	/**
	 * The MusicXML kind of this chord
	 */
	HarmonyKind harmonyKind;

	/**
	 * The thirds between successive chord tones, from the root up
	 */
	Intervals[] steps;

	ChordType(HarmonyKind harmonyKind, Intervals... steps) {
		this.harmonyKind = harmonyKind;
		this.steps = steps;
	}

	/**
	 * @return the intervals between successive chord tones, from the root up (C major gives a
	 *         major third and a minor third)
	 */
	public ArrayList<Interval> getIntervals() {
		ArrayList<Interval> result = new ArrayList<Interval>();
		for (Intervals step : steps) {
			result.add(step.createInterval());
		}
		return result;
	}

	/**
	 * @return the number of tones, root included
	 */
	public int size() {
		return steps.length + 1;
	}

	/**
	 * @return the MusicXML kind of this chord
	 */
	public HarmonyKind getEquivalentHarmonyKind() {
		return harmonyKind;
	}

	/**
	 * Tells whether the pitch class, spelled, is a tone of this chord on the given root: it must
	 * lie on one of the stacked thirds (number 1, 3, 5, 7 above the root) with the same size.
	 */
	boolean containsTone(PitchClass root, PitchClass pitch) {
		Interval itv = Interval.compute(root, pitch, IntervalDirection.ASCENDING);
		int name = 1;
		int semitones = 0;
		if (itv.getName() == name && itv.getSemitones() == semitones) {
			return true;
		}
		for (Intervals step : steps) {
			name += 2;
			semitones += step.semitones;
			if (itv.getName() == name && itv.getSemitones() == semitones) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The chord types that may explain the given pitches.
	 * 
	 * @param pitches
	 *            the first one is taken as the root
	 * @return every type whose tones on that root contain all the pitches
	 */
	public static Set<ChordType> getPossibleChordTypes(ArrayList<PitchClass> pitches) {
		TreeSet<ChordType> result = new TreeSet<ChordType>();
		PitchClass root = pitches.get(0);
		for (ChordType type : values()) {
			boolean all = true;
			for (int i = 1; all && i < pitches.size(); i++) {
				all = type.containsTone(root, pitches.get(i));
			}
			if (all) {
				result.add(type);
			}
		}
		return result;
	}
}
