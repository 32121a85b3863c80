package es.ua.dlsi.im2.tonalanalysis.harmonic;

/**
 * Strategy pattern for ordering chord labels of equal weight.
 */
public interface ITieBreakingStrategy {
	/**
	 * Compares two labels of equal weight. Label sets keep the best label last, so a positive
	 * result means the first label is better, a negative one that the second is.
	 * @param chord1 first label
	 * @param chord2 second label
	 * @return positive if chord1 is preferred, negative if chord2 is, 0 if neither
	 */
	int compare(WeightedChordLabel chord1, WeightedChordLabel chord2);
}
