package es.ua.dlsi.im2.model;

/**
 * A spelled interval: its diatonic number (unison 1, second 2 ...), its size in semitones and its
 * direction. A perfect unison has no direction and is always kept as ascending, so every computed
 * unison equals Intervals.UNISON_PERFECT.
 */
public class Interval implements Comparable<Interval> {

	/**
	 * The diatonic number: 1 for a unison, 2 for a second ...
	 */
	int name;

	/**
	 * The size in semitones
	 */
	int semitones;

	/**
	 * Ascending or descending
	 */
	IntervalDirection direction;

	Interval(int name, int semitones, IntervalDirection direction) {
		this.name = name;
		this.semitones = semitones;
		if (name == 1 && semitones == 0) {
			this.direction = IntervalDirection.ASCENDING;
		} else {
			this.direction = direction;
		}
	}

	/**
	 * The interval between two pitch classes, within one octave. Ascending, it goes up from the
	 * first to the second (C to E is a major third, E to C a minor sixth); descending, it goes down
	 * from the first to the second (C to E is a minor sixth down).
	 * 
	 * @param from
	 * @param to
	 * @param direction
	 * @return the interval, with a number from 1 to 7
	 */
	public static Interval compute(PitchClass from, PitchClass to, IntervalDirection direction) {
		PitchClass lower = from;
		PitchClass upper = to;
		if (direction == IntervalDirection.DESCENDING) {
			lower = to;
			upper = from;
		}
		int steps = Math.floorMod(upper.getNoteName().ordinal() - lower.getNoteName().ordinal(), 7);
		int naturalSemitones = Math.floorMod(PitchClass.NATURAL_SEMITONES[upper.getNoteName().ordinal()]
				- PitchClass.NATURAL_SEMITONES[lower.getNoteName().ordinal()], 12);
		int semitones = naturalSemitones + upper.getAccidental().getAlter() - lower.getAccidental().getAlter();
		return new Interval(steps + 1, semitones, direction);
	}

	/**
	 * The melodic interval from one note to the next, compound intervals included (a ninth is
	 * 9). It is descending when the second note sounds lower, or sounds the same but is spelled
	 * on a lower step (C4 to B#3).
	 * 
	 * @param from
	 * @param to
	 * @return the interval, or null when either note is a rest
	 */
	public static Interval compute(ScoreNote from, ScoreNote to) {
		if (from.isRest() || to.isRest()) {
			return null;
		}
		int steps = to.getOctave() * 7 + to.getNoteName().ordinal()
				- (from.getOctave() * 7 + from.getNoteName().ordinal());
		int semitones = to.pitch.computeMidiPitch() - from.pitch.computeMidiPitch();
		IntervalDirection direction;
		if (semitones < 0 || (semitones == 0 && steps < 0)) {
			direction = IntervalDirection.DESCENDING;
		} else {
			direction = IntervalDirection.ASCENDING;
		}
		return new Interval(Math.abs(steps) + 1, Math.abs(semitones), direction);
	}

	/**
	 * @return the diatonic number: 1 for a unison, 2 for a second ...
	 */
	public final int getName() {
		return name;
	}

	/**
	 * @return the size in semitones
	 */
	public final int getSemitones() {
		return semitones;
	}

	/**
	 * Orders by direction, then number, then semitones.
	 */
	@Override
	public int compareTo(Interval o) {
		int diff = direction.compareTo(o.direction);
		if (diff == 0) {
			diff = Integer.compare(name, o.name);
		}
		if (diff == 0) {
			diff = Integer.compare(semitones, o.semitones);
		}
		return diff;
	}

	@Override
	public int hashCode() {
		return (direction.hashCode() * 31 + name) * 31 + semitones;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Interval))
			return false;
		return compareTo((Interval) obj) == 0;
	}
}
