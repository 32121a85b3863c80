package es.ua.dlsi.im2.model;

/**
 * The spelled pitch classes that can be named as a key tonic or a chord root.
 */
public enum PitchClasses {
	C(NoteNames.C, Accidentals.NATURAL), C_SHARP(NoteNames.C, Accidentals.SHARP), D_FLAT(NoteNames.D,
			Accidentals.FLAT), D(NoteNames.D, Accidentals.NATURAL), D_SHARP(NoteNames.D, Accidentals.SHARP), E_FLAT(
			NoteNames.E, Accidentals.FLAT), E(NoteNames.E, Accidentals.NATURAL), F(NoteNames.F, Accidentals.NATURAL), F_SHARP(
			NoteNames.F, Accidentals.SHARP), G_FLAT(NoteNames.G, Accidentals.FLAT), G(NoteNames.G, Accidentals.NATURAL), G_SHARP(
			NoteNames.G, Accidentals.SHARP), A_FLAT(NoteNames.A, Accidentals.FLAT), A(NoteNames.A, Accidentals.NATURAL), A_SHARP(
			NoteNames.A, Accidentals.SHARP), B_FLAT(NoteNames.B, Accidentals.FLAT), B(NoteNames.B, Accidentals.NATURAL);

	NoteNames noteName;
	Accidentals accidental;

	PitchClasses(NoteNames noteName, Accidentals accidental) {
		this.noteName = noteName;
		this.accidental = accidental;
	}

	/**
	 * @return a new pitch class spelled as this constant
	 */
	public PitchClass getPitchClass() {
		return new PitchClass(noteName, accidental);
	}
}
