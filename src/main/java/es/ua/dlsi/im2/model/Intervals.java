package es.ua.dlsi.im2.model;

/**
 * Named intervals: the unison, the melodic seconds and the thirds that build chords.
 */
public enum Intervals {
	UNISON_PERFECT(1, 0, IntervalDirection.ASCENDING),
	SECOND_MINOR_ASC(2, 1, IntervalDirection.ASCENDING),
	SECOND_MINOR_DESC(2, 1, IntervalDirection.DESCENDING),
	SECOND_MAJOR_ASC(2, 2, IntervalDirection.ASCENDING),
	SECOND_MAJOR_DESC(2, 2, IntervalDirection.DESCENDING),
	THIRD_MINOR_ASC(3, 3, IntervalDirection.ASCENDING),
	THIRD_MAJOR_ASC(3, 4, IntervalDirection.ASCENDING);

	int name;
	int semitones;
	IntervalDirection direction;

	Intervals(int name, int semitones, IntervalDirection direction) {
		this.name = name;
		this.semitones = semitones;
		this.direction = direction;
	}

	/**
	 * @return a new interval equal to this one
	 */
	public Interval createInterval() {
		return new Interval(name, semitones, direction);
	}
}
