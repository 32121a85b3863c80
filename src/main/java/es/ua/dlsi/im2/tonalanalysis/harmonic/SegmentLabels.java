/*
 * Holds every weighted chord label scored for one segment, kept sorted so the highest-ranked label
 * is last. It also holds an optional user-chosen label that overrides the computed ones, and
 * validated and active flags for stepping through segments one by one.
 */
package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.ISegmentDecoration;
import es.ua.dlsi.im2.model.PitchClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class SegmentLabels implements ISegmentDecoration {
	/**
	 * Ordered by WeightedChordLabel.compareTo; a label that compares as 0 to one already present
	 * is not added.
	 */
	TreeSet<WeightedChordLabel> labels;
	WeightedChordLabel userLabel;
	boolean validated = false;
	boolean active = false;
	
	public SegmentLabels() {
		this.labels = new TreeSet<WeightedChordLabel>();
		this.userLabel = null;
	}
	
	public void setUserLabel(PitchClass root, ChordType type) {
		this.userLabel = new WeightedChordLabel(root, type);
	}
	
	public void add(WeightedChordLabel label) {
		labels.add(label);
	}
	
	/**
	 * A user label, once set, wins over any computed label; otherwise the last, highest-ranked
	 * label is returned, and an empty set makes last() throw NoSuchElementException.
	 */
	public WeightedChordLabel getBestLabel() {
		WeightedChordLabel best = null;
		if (userLabel != null) {
			best = userLabel;
		} else  {
			best = labels.last();
		}
		return best;
	}

	/**
	 * Returns up to n labels from highest to lowest rank; n of zero or less gives an empty list.
	 */
	public ArrayList<WeightedChordLabel> getLabels(int n) {
		ArrayList<WeightedChordLabel> lbls = new ArrayList<WeightedChordLabel>();
		Iterator<WeightedChordLabel> it = labels.descendingIterator();
		while (it.hasNext() && n > 0) {
			lbls.add(it.next());
			n--;
		}
		return lbls;
	}
	
	public Iterator<WeightedChordLabel> iterator() {
		return this.labels.iterator();
	}
	
	/**
	 * Empties only the computed labels; the user label and both flags are kept.
	 */
	public void clear() {
		labels.clear();
	}
	
	@Override
	public String toString() {
		return "SegmentLabels [labels=" + labels + "]";
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	
	public boolean isValidated() {
		return this.validated;
	}	

	public void setActive(boolean active) {
		this.active = active;
	}	
	
	public boolean isActive() {
		return this.active;
	}	
}
