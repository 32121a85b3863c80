package es.ua.dlsi.im2.tonalanalysis.harmonic;

/**
 * Breaks ties as the Pardo weighting proposes: first the root weight, then the priority of
 * the chord type.
 */
public class PardoTieBreakingStrategy implements ITieBreakingStrategy {
	ITieBreakingStrategy rootWeight = new RootWeightTieBreakingStrategy();
	ITieBreakingStrategy chordType = new ChordTypeTieBreakingStrategy();

	/**
	 * When both criteria tie it returns 1, as WeightedChordLabel does without a strategy, so a
	 * label set never takes two different labels for duplicates.
	 */
	@Override
	public int compare(WeightedChordLabel chord1, WeightedChordLabel chord2) {
		int result = rootWeight.compare(chord1, chord2);
		if (result == 0) {
			result = chordType.compare(chord1, chord2);
		}
		if (result == 0) {
			result = 1;
		}
		return result;
	}
}
