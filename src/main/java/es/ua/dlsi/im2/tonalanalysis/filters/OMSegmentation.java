/*
 * Keeps an ordered list of segments with an internal cursor. first rewinds the cursor, and hasNext
 * says whether next can still return a segment. next returns the current segment and advances, or
 * returns null past the end without moving.
 */
package es.ua.dlsi.im2.tonalanalysis.filters;

import java.util.ArrayList;

public class OMSegmentation {
	protected String segmentType ="";
	ArrayList<OMSegment> segments;
	int index = 0;
	
	public OMSegmentation() {
		segments = new ArrayList<OMSegment>();
	}
	
	public String getSegmentType() {
		return segmentType;
	}
	public void first() {
		index = 0;
	}
	public boolean hasNext() {
		if (index < segments.size())
			return true;
		return false;
	}
	public int size() {
		return segments.size();
	}

	public OMSegment get(int index) {
		return segments.get(index);
	}

	public OMSegment next() {
		OMSegment segment = null;
		if (index < segments.size()) {
			segment = segments.get(index);
			index++;
		}
		return segment;
	}


	public void add(OMSegment s) {
		segments.add(s);	
	}

	
}
