package es.ua.dlsi.im2.model;

/**
 * The kinds of harmony of MusicXML (the values of the kind element), each with the suffix that
 * follows the root in a short chord label.
 */
public enum HarmonyKind {
	MAJOR("major", "maj"),
	MINOR("minor", "m"),
	AUGMENTED("augmented", "aug"),
	DIMINISHED("diminished", "dim"),
	DOMINANT("dominant", "7"),
	MAJOR_SEVENTH("major-seventh", "maj7"),
	MINOR_SEVENTH("minor-seventh", "m7"),
	DIMINISHED_SEVENTH("diminished-seventh", "fdim"),
	AUGMENTED_SEVENTH("augmented-seventh", "aug7"),
	HALF_DIMINISHED("half-diminished", "hdim"),
	MAJOR_MINOR("major-minor", "mmaj7"),
	MAJOR_SIXTH("major-sixth", "6"),
	MINOR_SIXTH("minor-sixth", "m6"),
	DOMINANT_NINTH("dominant-ninth", "9"),
	MAJOR_NINTH("major-ninth", "maj9"),
	MINOR_NINTH("minor-ninth", "m9"),
	DOMINANT_11TH("dominant-11th", "11"),
	MAJOR_11TH("major-11th", "maj11"),
	MINOR_11TH("minor-11th", "m11"),
	DOMINANT_13TH("dominant-13th", "13"),
	MAJOR_13TH("major-13th", "maj13"),
	MINOR_13TH("minor-13th", "m13"),
	SUSPENDED_SECOND("suspended-second", "sus2"),
	SUSPENDED_FOURTH("suspended-fourth", "sus4"),
	NEAPOLITAN("Neapolitan", "N6"),
	ITALIAN("Italian", "It6"),
	FRENCH("French", "Fr6"),
	GERMAN("German", "Ger6"),
	PEDAL("pedal", "ped"),
	POWER("power", "5"),
	TRISTAN("Tristan", "Tristan"),
	OTHER("other", "other"),
	NONE("none", "none");

	/**
	 * The text of the MusicXML kind element
	 */
	String musicXML;

	/**
	 * The suffix written after the root, e.g. "m" for C minor "Cm"
	 */
	String abbreviation;

	HarmonyKind(String musicXML, String abbreviation) {
		this.musicXML = musicXML;
		this.abbreviation = abbreviation;
	}

	/**
	 * @return the text of the MusicXML kind element
	 */
	public final String getMusicXML() {
		return musicXML;
	}

	/**
	 * @return the suffix written after the root
	 */
	public final String getAbbreviation() {
		return abbreviation;
	}
}
