package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.ISegmentDecoration;

import java.util.Set;

/**
 * Maintains the set of chords that the notes of a segment may form
 */
public class PossibleChords implements ISegmentDecoration {
	Set<TonalAnalysisChord> possibleChords;

	/**
	 * Keeps the given set itself, so any change to it is shared.
	 */
	public PossibleChords(Set<TonalAnalysisChord> chords) {
		possibleChords = chords;
	}

	final public Set<TonalAnalysisChord> getPossibleChords() {
		return possibleChords;
	}
}
