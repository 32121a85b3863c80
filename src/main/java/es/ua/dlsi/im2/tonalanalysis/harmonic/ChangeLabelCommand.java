package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.PitchClass;

/**
 * A user's request to set the chord label of a segment of a harmonic analysis.
 */
public class ChangeLabelCommand {
	HarmonicAnalyzer analyzer;
	long segmentID;
	PitchClass root;
	ChordType type;

	/**
	 * @param analyzer the analyzer holding the segments
	 * @param segmentID ID of the segment to label
	 * @param root root of the new label
	 * @param type chord type of the new label
	 */
	public ChangeLabelCommand(HarmonicAnalyzer analyzer, long segmentID, PitchClass root, ChordType type) {
		this.analyzer = analyzer;
		this.segmentID = segmentID;
		this.root = root;
		this.type = type;
	}

	/**
	 * Sets the label as the segment's user label.
	 * @return false when no segment has the ID
	 */
	public boolean execute() {
		return analyzer.changeSegmentLabel(segmentID, root, type);
	}
}
