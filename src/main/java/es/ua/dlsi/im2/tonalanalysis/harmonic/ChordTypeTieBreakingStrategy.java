package es.ua.dlsi.im2.tonalanalysis.harmonic;

/**
 * Prefers the label whose chord type has the higher priority in the analysis vocabulary.
 */
public class ChordTypeTieBreakingStrategy implements ITieBreakingStrategy {
	/**
	 * Name of the label extra holding the Integer priority of the label's chord type
	 */
	public static final String KEY = "typePriority";

	@Override
	public int compare(WeightedChordLabel chord1, WeightedChordLabel chord2) {
		Integer priority1 = (Integer) chord1.getExtra(KEY);
		Integer priority2 = (Integer) chord2.getExtra(KEY);
		return priority1.compareTo(priority2);
	}
}
