/*
 * Holds an analysis result as two sorted sets, harmonies and key changes. The add methods fill
 * them, and putInSong copies them into a Song.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Song;

import java.util.TreeSet;

public class TonalAnalysis {
	/**
	 * Ordering comes from the elements' own compareTo, so an element that compares equal to one
	 * already present is not added.
	 */
	TreeSet<Harmony> harmonies;

	TreeSet<KeySignature> keyChanges;
	
	
	public TonalAnalysis()
	{
		harmonies = new TreeSet<Harmony>();
		keyChanges = new TreeSet<KeySignature>();
	}
	
	/**
	 * Returns the live set, so additions made through it change this analysis.
	 */
	public final TreeSet<Harmony> getHarmonies() {
		return harmonies;
	}

	public final TreeSet<KeySignature> getKeyChanges() {
		return keyChanges;
	}

	@Override
	public String toString() {
		return "TonalAnalysis [harmonies=" + harmonies + ", keyChanges=" + keyChanges + "]";
	}	
	
	public void addKeySignature(KeySignature ks) {
		keyChanges.add(ks);
	}
	
	public void addHarmony(Harmony h) {
		harmonies.add(h);
	}				
	
	/**
	 * Stores the analysis in an existing song
	 * @param song The song to save the result
	 */
	public void putInSong(Song song) {		
		// The song's harmonies and key signatures are cleared first, so the analysis replaces them
		// instead of merging with them.
		song.getHarmonies().clear();
		song.getKeySignatures().clear();
		song.getHarmonies().addAll(harmonies);
		song.getKeySignatures().addAll(keyChanges);
	}
}
