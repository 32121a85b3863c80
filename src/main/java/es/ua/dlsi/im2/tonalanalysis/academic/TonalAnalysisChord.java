/*
 * Holds a chord found during tonal analysis as a root, a chord type and the list of pitch classes
 * actually present. It gives the chord ordering, equality, hashing and a completeness measure over
 * those parts. Equality and hash codes use all three fields, and list equality depends on order,
 * so the same notes listed in a different order make a different chord.
 */
package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.PitchClass;

import java.util.ArrayList;

/**
 * Class to represent a chord
 * <p/>
 * For the moment, as a list of pitch classes, root and a chord type (one of the available)
 */
public class TonalAnalysisChord implements Comparable<TonalAnalysisChord> {

    private ChordType chordType;
    private ArrayList<PitchClass> pitchesLayout;
    private PitchClass root;




    /**
     * Stores the given list object itself, so later changes the caller makes to that list show up
     * in this chord's notes, hash code and ordering.
     */
    public TonalAnalysisChord( PitchClass root, ChordType ct, ArrayList<PitchClass> v) {
        pitchesLayout = v;
        chordType = ct;
        this.root = root;
    }

    /**
     * @return the notes
     */
    final public ArrayList<PitchClass> getNotes() {
        return pitchesLayout;
    }

    public PitchClass getRoot() {
        return root;
    }

    final public ChordType getChordType() {
        return chordType;
    }

    /**
     * First, compares chord types. If they are equal, compares the hash codes of pitchesLayout.
     */
    @Override
    public int compareTo(TonalAnalysisChord o) {
        int diff = chordType.compareTo( o.chordType);
        if( diff == 0) diff = Integer.compare(pitchesLayout.hashCode(), o.pitchesLayout.hashCode());
        return diff;
    }

    /**
     * Prints the chord type name, then the pitch classes in list order, comma-separated inside
     * brackets. For example, a type named MAJOR whose two pitch classes print as C and E gives
     * MAJOR[C,E].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( chordType.name());
        sb.append( '[');
        
        boolean first = true;
        for( PitchClass pitch : pitchesLayout) {
        	if( first) first = false;
        	else sb.append( ',');
            sb.append( pitch.toString());
        }
        sb.append( ']');
        
        return sb.toString();
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((chordType == null) ? 0 : chordType.hashCode());
		result = prime * result
				+ ((pitchesLayout == null) ? 0 : pitchesLayout.hashCode());
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TonalAnalysisChord other = (TonalAnalysisChord) obj;
		if (chordType != other.chordType)
			return false;
		if (pitchesLayout == null) {
			if (other.pitchesLayout != null)
				return false;
		} else if (!pitchesLayout.equals(other.pitchesLayout))
			return false;
		if (root == null) {
			if (other.root != null)
				return false;
		} else if (!root.equals(other.root))
			return false;
		return true;
	}
	
	/**
	 * Checks if the pitch sequence of this chord contains pc.
	 */
	public boolean containsPitchClass( PitchClass pc) {
		return pitchesLayout.contains( pc);
	}

	/**
	 * Gives the fraction of the chord type's notes that are present. For example, two pitch
	 * classes against a type of size 3 gives 0.666…; the cast to double keeps integer division
	 * from truncating that to 0.
	 */
	public double getCompletenessRatio() {
		return (double) pitchesLayout.size() / chordType.size();
	}
}
