package es.ua.dlsi.im2.model;

/**
 * A key: its tonic and mode, in force from its time on. Two keys are equal when they have the
 * same tonic and mode, whatever their time; they are ordered by time, then tonic, then mode.
 */
public class KeySignature extends TimedElement implements Comparable<KeySignature> {

	/**
	 * The note names along the line of fifths, starting at F (one flat below C)
	 */
	private static final NoteNames[] FIFTHS = { NoteNames.F, NoteNames.C, NoteNames.G, NoteNames.D,
			NoteNames.A, NoteNames.E, NoteNames.B };

	/**
	 * Semitones above the tonic of each degree of the major scale
	 */
	private static final int[] MAJOR_SCALE = { 0, 2, 4, 5, 7, 9, 11 };

	/**
	 * Semitones above the tonic of each degree of the natural minor scale
	 */
	private static final int[] MINOR_SCALE = { 0, 2, 3, 5, 7, 8, 10 };

	/**
	 * The tonic; null only in the bounds made by createComparingKeySignature
	 */
	PitchClass tonic;

	/**
	 * The mode
	 */
	Mode mode;

	/**
	 * A key from its signature
	 * 
	 * @param time
	 * @param fifths
	 *            number of sharps, or of flats when negative
	 * @param mode
	 *            "M" for major, "m" for minor (0 "M" is C major, 0 "m" is A minor)
	 */
	public KeySignature(long time, int fifths, String mode) {
		super(time);
		if (mode.equals("m")) {
			this.mode = Mode.MINOR;
			fifths += 3; // the minor tonic lies three fifths above the major one
		} else {
			this.mode = Mode.MAJOR;
		}
		// Along the line of fifths every seventh step adds a sharp: F C G D A E B F# C# ...
		this.tonic = new PitchClass(FIFTHS[Math.floorMod(fifths + 1, 7)]);
		this.tonic.setAccidental(Accidentals.values()[Accidentals.NATURAL.ordinal()
				+ Math.floorDiv(fifths + 1, 7)]);
	}

	/**
	 * @param time
	 * @param tonic
	 * @param mode
	 */
	public KeySignature(long time, PitchClass tonic, Mode mode) {
		super(time);
		this.tonic = tonic;
		this.mode = mode;
	}

	/**
	 * A bound for searching: at time t it sorts after every key at t, so that floor gives the key
	 * in force at t.
	 * 
	 * @param time
	 * @return a key without tonic nor mode
	 */
	public static KeySignature createComparingKeySignature(long time) {
		return new KeySignature(time, null, null);
	}

	/**
	 * @return the tonic
	 */
	public final PitchClass getPitchClass() {
		return tonic;
	}

	/**
	 * @return the mode
	 */
	public final Mode getMode() {
		return mode;
	}

	/**
	 * Tells whether a pitch class, as spelled, is a degree of this key's scale. The minor scale
	 * takes the raised 6th and 7th when ascending, the natural ones when descending, and both with
	 * ANY. A rest (null pitch class) fits every key.
	 * 
	 * @param direction
	 * @param pc
	 * @return true if the pitch class belongs to the scale
	 */
	public boolean noteBelongsToKeyScale(ScaleDirection direction, PitchClass pc) {
		if (pc == null) {
			return true;
		}
		int degree = Math.floorMod(pc.getNoteName().ordinal() - tonic.getNoteName().ordinal(), 7);
		int semitones = Math.floorMod(pc.getSemitonesFromC() - tonic.getSemitonesFromC(), 12);
		if (mode == Mode.MAJOR) {
			return semitones == MAJOR_SCALE[degree];
		}
		int natural = MINOR_SCALE[degree];
		if (degree == 5 || degree == 6) {
			switch (direction) {
			case ASCENDING:
				return semitones == natural + 1;
			case DESCENDING:
				return semitones == natural;
			default:
				return semitones == natural || semitones == natural + 1;
			}
		}
		return semitones == natural;
	}

	/**
	 * Orders by time, then tonic, then mode; a key without tonic (a search bound) goes after every
	 * key at its time.
	 */
	@Override
	public int compareTo(KeySignature o) {
		int diff = Long.compare(time, o.time);
		if (diff != 0) {
			return diff;
		}
		if (tonic == null || o.tonic == null) {
			return Boolean.compare(tonic == null, o.tonic == null);
		}
		diff = tonic.compareTo(o.tonic);
		if (diff == 0) {
			diff = mode.compareTo(o.mode);
		}
		return diff;
	}

	/**
	 * Tonic and mode only, whatever the time.
	 */
	@Override
	public int hashCode() {
		return ((tonic == null) ? 0 : tonic.hashCode()) * 31 + ((mode == null) ? 0 : mode.hashCode());
	}

	/**
	 * Equal when tonic and mode are, whatever the time.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof KeySignature))
			return false;
		KeySignature other = (KeySignature) obj;
		if (tonic == null ? other.tonic != null : !tonic.equals(other.tonic))
			return false;
		return mode == other.mode;
	}

	/**
	 * e.g. "C major", "F# minor"
	 */
	@Override
	public String toString() {
		return tonic + " " + (mode == null ? null : mode.name().toLowerCase());
	}
}
