/*
 * Kinds a melodic analysis can give a note, each with a short abbreviation.
 */
package es.ua.dlsi.im2.tonalanalysis;

public enum MelodicAnalysisNoteKinds {
	HARMONIC ("h"), 
	APPOGIATURA("ap"), 
	PASSING_TONE("p"), 
	NEIGHBOUR_TONE("n"), 
	SUSPENSION("s"),
	ANTICIPATION("an"),
	/**
	 * GraphNode falls back to NONE when a note carries no melodic decoration.
	 */
	NONE("?");
	String abbreviation;
	MelodicAnalysisNoteKinds(String abbr) {
		this.abbreviation = abbr;
	}
	
	public final String getAbbreviation() {
		return abbreviation;
	}
}
