package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.Note;

import java.util.TreeSet;

/**
 * Strategy pattern for the weighting strategy.
 */
public interface IWeightingStrategy {
	/**
	 * Computes the score of a chord label against a set of notes according to one strategy.   
	 * @param chord chord label.
	 * @param notes set of input notes.
	 * @param vocabulary analysis vocabulary.
	 */
	void computeWeight(WeightedChordLabel chord, TreeSet<Note> notes, AnalysisVocabulary vocabulary);
}
