package es.ua.dlsi.im2.model;

/**
 * A harmony (chord label) starting at a time: root and kind, or a degree.
 */
public class Harmony extends TimedElement implements Comparable<Harmony> {

	/**
	 * The root, may be null when only the degree is known
	 */
	PitchClass root;

	/**
	 * The kind of chord
	 */
	HarmonyKind kind;

	/**
	 * The degree within the key (1 to 7), 0 when unknown
	 */
	int degree;

	/**
	 * The degree or function as written in the score, e.g. "V"
	 */
	String degreeString;

	/**
	 * The inversion
	 */
	String inversion;

	/**
	 * The bass, when it is not the root
	 */
	PitchClass bass;

	public Harmony(long time) {
		super(time);
	}

	public Harmony(long time, PitchClass root, HarmonyKind kind) {
		super(time);
		this.root = root;
		this.kind = kind;
	}

	public Harmony(long time, PitchClass root, HarmonyKind kind, int degree) {
		this(time, root, kind);
		this.degree = degree;
	}

	/**
	 * @return the root
	 */
	public final PitchClass getRoot() {
		return root;
	}

	/**
	 * @param root
	 *            the root to set
	 */
	public final void setRoot(PitchClass root) {
		this.root = root;
	}

	/**
	 * @return the kind
	 */
	public final HarmonyKind getKind() {
		return kind;
	}

	/**
	 * @param kind
	 *            the kind to set
	 */
	public final void setKind(HarmonyKind kind) {
		this.kind = kind;
	}

	/**
	 * @param degreeString
	 *            the degree or function to set
	 */
	public final void setDegreeString(String degreeString) {
		this.degreeString = degreeString;
	}

	/**
	 * @param inversion
	 *            the inversion to set
	 */
	public final void setInversion(String inversion) {
		this.inversion = inversion;
	}

	/**
	 * @param bass
	 *            the bass to set
	 */
	public final void setBass(PitchClass bass) {
		this.bass = bass;
	}

	/**
	 * @return the root (or the written degree) followed by the kind, e.g. "Cmaj" or "G7"
	 */
	public String getShortDescription() {
		String r = root != null ? root.toString() : degreeString;
		return r + (kind != null ? kind.getAbbreviation() : "");
	}

	/**
	 * Harmonies are ordered by time.
	 */
	@Override
	public int compareTo(Harmony o) {
		return Long.compare(time, o.time);
	}

	@Override
	public String toString() {
		return "Harmony [time=" + time + ", " + getShortDescription() + (degree != 0 ? ", degree=" + degree : "")
				+ (inversion != null ? ", inversion=" + inversion : "") + (bass != null ? ", bass=" + bass : "") + "]";
	}
}
