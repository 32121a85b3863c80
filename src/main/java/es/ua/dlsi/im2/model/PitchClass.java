package es.ua.dlsi.im2.model;

/**
 * A spelled pitch class: a note name and its accidental, without octave. Two pitch classes are
 * equal when they are spelled the same (C# and Db are different).
 */
public class PitchClass implements Comparable<PitchClass> {

	/**
	 * Semitones from C of each natural note, in NoteNames order
	 */
	static final int[] NATURAL_SEMITONES = { 0, 2, 4, 5, 7, 9, 11 };

	/**
	 * The twelve pitch classes of the octave, spelled with sharps: C, C#, D ... B
	 */
	public static final PitchClass[] OCTAVE_SHARPS = { new PitchClass(NoteNames.C),
			new PitchClass(NoteNames.C, Accidentals.SHARP), new PitchClass(NoteNames.D),
			new PitchClass(NoteNames.D, Accidentals.SHARP), new PitchClass(NoteNames.E),
			new PitchClass(NoteNames.F), new PitchClass(NoteNames.F, Accidentals.SHARP),
			new PitchClass(NoteNames.G), new PitchClass(NoteNames.G, Accidentals.SHARP),
			new PitchClass(NoteNames.A), new PitchClass(NoteNames.A, Accidentals.SHARP),
			new PitchClass(NoteNames.B) };

	/**
	 * The note name
	 */
	NoteNames noteName;

	/**
	 * The accidental, natural by default
	 */
	Accidentals accidental;

	/**
	 * A natural pitch class
	 * 
	 * @param noteName
	 */
	public PitchClass(NoteNames noteName) {
		this(noteName, Accidentals.NATURAL);
	}

	PitchClass(NoteNames noteName, Accidentals accidental) {
		this.noteName = noteName;
		this.accidental = accidental;
	}

	/**
	 * @param accidental
	 *            the accidental to set
	 */
	public final void setAccidental(Accidentals accidental) {
		this.accidental = accidental;
	}

	/**
	 * @return the note name
	 */
	public final NoteNames getNoteName() {
		return noteName;
	}

	/**
	 * @return the accidental
	 */
	public final Accidentals getAccidental() {
		return accidental;
	}

	/**
	 * Semitones above the C of the same octave, not wrapped: Cb gives -1 and B# gives 12.
	 */
	int getSemitonesFromNaturalC() {
		return NATURAL_SEMITONES[noteName.ordinal()] + accidental.getAlter();
	}

	/**
	 * @return the semitones above C, from 0 to 11 (Cb is 11, B# is 0)
	 */
	public final int getSemitonesFromC() {
		return Math.floorMod(getSemitonesFromNaturalC(), 12);
	}

	/**
	 * Orders by note name, then by accidental (flats first).
	 */
	@Override
	public int compareTo(PitchClass o) {
		int diff = noteName.compareTo(o.noteName);
		if (diff == 0) {
			diff = accidental.compareTo(o.accidental);
		}
		return diff;
	}

	@Override
	public int hashCode() {
		return noteName.hashCode() * 31 + accidental.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PitchClass))
			return false;
		PitchClass other = (PitchClass) obj;
		return noteName == other.noteName && accidental == other.accidental;
	}

	/**
	 * The note name followed by the accidental sign, e.g. "C", "C#", "Bb".
	 */
	@Override
	public String toString() {
		return noteName.name() + accidental.getSymbol();
	}
}
