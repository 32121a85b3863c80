/*
 * Contract for analyzers that turn a Song into a TonalAnalysis and take named parameters.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Song;

public interface ITonalAnalyzer
{
	public TonalAnalysis analyze(Song s) throws TonalAnalysisException, IMException;
	
	public void put(String key, Object obj);
	
	public Object get(String key);
}
