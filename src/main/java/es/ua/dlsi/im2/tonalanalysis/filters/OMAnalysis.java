package es.ua.dlsi.im2.tonalanalysis.filters;

/**
 * Base of the analyses offered to OpenMusic: each one segments a MIDI file.
 */
public abstract class OMAnalysis {
	/**
	 * A readable name of the analysis, set by each subclass
	 */
	protected String description = "";
}
