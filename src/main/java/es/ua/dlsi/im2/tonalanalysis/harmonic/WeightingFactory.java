/*
 * Maps a strategy name to a weighting implementation; only "Pardo" is known, and any other name
 * throws TonalAnalysisException.
 */
package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

public class WeightingFactory {
	public final static IWeightingStrategy create(String name) throws TonalAnalysisException {
		if (name.equals("Pardo")) {
			return new PardoWeightingStrategy();
		} else {
			throw new TonalAnalysisException("Unknown strategy name: " + name);
		}
	}
}
