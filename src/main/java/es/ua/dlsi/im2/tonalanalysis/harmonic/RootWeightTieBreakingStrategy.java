package es.ua.dlsi.im2.tonalanalysis.harmonic;

/**
 * Prefers the label whose root has more notes on it.
 */
public class RootWeightTieBreakingStrategy implements ITieBreakingStrategy {
	/**
	 * Name of the label extra holding the root weight: the Integer count of the segment notes on
	 * the root
	 */
	public static final String KEY = "rootWeight";

	@Override
	public int compare(WeightedChordLabel chord1, WeightedChordLabel chord2) {
		Integer weight1 = (Integer) chord1.getExtra(KEY);
		Integer weight2 = (Integer) chord2.getExtra(KEY);
		return weight1.compareTo(weight2);
	}
}
