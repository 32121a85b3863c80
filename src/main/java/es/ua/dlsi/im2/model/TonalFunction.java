package es.ua.dlsi.im2.model;

/**
 * Tonal functions for harmonies
 */
public enum TonalFunction {

	/**
	 * T) Tonic: rest and stability (chord of the particular scale not
	 * displaying the sevenths of the sixth degrees)
	 */
	TONIC("T"),

	/**
	 * D) Dominant: instability that asks for the resolution of the discovered
	 * tension (chord containing the fifth and the seventh of the scale)
	 */
	DOMINANT("D"),

	/**
	 * S) Subdominant: precedes the dominant in replacement of the tonic
	 * (interval in which the tonality is not clearly stated)
	 */
	SUBDOMINANT("S");

	/**
	 * The abbreviation to print the function
	 */
	String abbr;

	/**
	 * Each function carries a one-letter abbreviation, T, D or S, which is used when printing.
	 */
	TonalFunction(String abbr) {
		this.abbr = abbr;
	}

	/**
	 * @return the abbr
	 */
	public final String getAbbr() {
		return abbr;
	}

}
