package es.ua.dlsi.im2.tonalanalysis.filters;

/**
 * The segmentation given by a harmonic analysis: each segment carries a chord label.
 */
public class OMHarmonicSegmentation extends OMSegmentation {
	public OMHarmonicSegmentation() {
		segmentType = "harmonic";
	}
}
