package es.ua.dlsi.im2.model;

/**
 * The accidentals of a pitch, with their alteration in semitones and the sign that spells them.
 */
public enum Accidentals {
	DOUBLE_FLAT(-2, "bb"), FLAT(-1, "b"), NATURAL(0, ""), SHARP(1, "#"), DOUBLE_SHARP(2, "##");

	/**
	 * Semitones added to the natural note
	 */
	int alter;

	/**
	 * The sign written after the note name
	 */
	String symbol;

	Accidentals(int alter, String symbol) {
		this.alter = alter;
		this.symbol = symbol;
	}

	/**
	 * @return the semitones added to the natural note (MusicXML alter)
	 */
	public final int getAlter() {
		return alter;
	}

	/**
	 * @return the sign written after the note name: "#", "b", "##", "bb" or nothing for natural
	 */
	public final String getSymbol() {
		return symbol;
	}

	/**
	 * @param alter
	 *            the MusicXML alter value
	 * @return the accidental with that alteration
	 * @throws IMException
	 *             when no accidental has it
	 */
	public static Accidentals alterToAccidentals(int alter) throws IMException {
		for (Accidentals a : values()) {
			if (a.alter == alter) {
				return a;
			}
		}
		throw new IMException("No accidental with alter " + alter);
	}

	/**
	 * @param name
	 *            the sign, e.g. "#" or "b"
	 * @return the accidental spelled that way
	 * @throws IMException
	 *             when no accidental is spelled that way
	 */
	public static Accidentals accidentalFromName(String name) throws IMException {
		for (Accidentals a : values()) {
			if (a.symbol.equals(name)) {
				return a;
			}
		}
		throw new IMException("Unknown accidental " + name);
	}
}
