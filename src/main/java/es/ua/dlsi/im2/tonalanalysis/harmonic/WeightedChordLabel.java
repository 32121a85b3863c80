/*
 * Represents a chord as a root plus a chord type, together with its pitch classes, a score and a
 * map of extra values used when scores tie. Labels are ordered by weight, and equal weights defer
 * to one shared static tie-breaking strategy.
 */
package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Interval;
import es.ua.dlsi.im2.model.PitchClass;

import java.util.ArrayList;
import java.util.HashMap;

public class WeightedChordLabel implements Comparable<WeightedChordLabel> {
	/**
	 * Static, so a single strategy applies to every label comparison in the program.
	 */
	static ITieBreakingStrategy tieResolver = null;
	
	PitchClass root;
	ChordType type;
	ArrayList<Integer> pitches;
	double weight;
	HashMap<String, Object> extra;
	
	public WeightedChordLabel(PitchClass root, ChordType type) {
		this.root = root;
		this.type = type;
		this.weight = 0;
		this.extra = new HashMap<String, Object>();
		this.pitches = new ArrayList<Integer>();
		
		// Pitch classes are built by stacking the type's intervals on the root, each reduced mod
		// 12; for example, root 7 with intervals 4 and 3 gives 7, 11 and 2.
		int pitch = root.getSemitonesFromC();
		this.pitches.add(new Integer(pitch));
		for (Interval interval : type.getIntervals()) {
			pitch += interval.getSemitones();
			this.pitches.add(new Integer(pitch % 12));
		}
	}
	
	public WeightedChordLabel(WeightedChordLabel label) {
		this.root = label.root;
		this.type = label.type;
		// The copy shares the pitches list with its source but gets a shallow copy of the extra
		// map, so putExtra on the copy leaves the source unchanged.
		this.pitches = label.pitches;
		this.weight = label.weight;
		this.extra = (HashMap<String, Object>) label.extra.clone();
	}
	
	public static void setTieBreakingStrategy(ITieBreakingStrategy strategy) {
		tieResolver = strategy;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public double getWeight() {
		return this.weight;
	}
	
	public PitchClass getRoot() {
		return this.root;
	}
	
	public ChordType getChordType() {
		return this.type;
	}
	
	public void putExtra(String key, Object value) {
		this.extra.put(key, value);
	}
	
	public Object getExtra(String key) {
		return this.extra.get(key);
	}
	
	public ArrayList<Integer> getPitches() {
		return this.pitches;
	}
	
	@Override
	public String toString() {
		return "WeightedChordLabel [root=" + root + ", type=" + type + ", weight=" + weight + "]";
	}

	@Override
	public int compareTo(WeightedChordLabel chord) {
		int result = 0;
		if (this.weight > chord.weight) result = 1;
		else if (this.weight == chord.weight) {
			// With no tie resolver, equal weights return 1, so such labels are never treated as
			// duplicates.
			if (tieResolver != null) result = tieResolver.compare(this, chord);
			else result = 1;
		} else result = -1;	
		return result;
	}
	
	/**
	 * Two labels match when their root and type are equal, whatever their weights.
	 */
	public boolean equals(WeightedChordLabel chord) {
		if (root.compareTo(chord.root) == 0 && type.compareTo(chord.type) == 0) {
			return true;
		} else {
			return false;
		}			
	}
}
