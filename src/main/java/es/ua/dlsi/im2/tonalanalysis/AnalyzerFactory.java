/*
 * Maps an analyzer name to a newly built ITonalAnalyzer; every call creates a fresh instance.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.tonalanalysis.academic.TonalAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.harmonic.HarmonicAnalyzer;

public class AnalyzerFactory {
	public static final ITonalAnalyzer create(String name) throws TonalAnalysisException {
		// Names match exactly and case-sensitively; a name matching none of the three ends in
		// TonalAnalysisException.
		if(name.equals("Random"))
		{
			return new RandomAnalyzer();
		} else if(name.equals("Academic"))
		{
			return new TonalAnalyzer();			
		} else if(name.equals("Harmonic"))
		{
			return new HarmonicAnalyzer();			
		} else
		{
			throw new TonalAnalysisException("Unknown analyzer name: " + name);
		}
	}
}
