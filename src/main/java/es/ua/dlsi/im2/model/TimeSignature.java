package es.ua.dlsi.im2.model;

/**
 * A time signature (meter) change.
 */
public class TimeSignature extends TimedElement implements Comparable<TimeSignature> {

	/**
	 * Beats per bar
	 */
	int numerator;

	/**
	 * The figure of the beat: 4 a quarter, 8 an eighth...
	 */
	int denominator;

	public TimeSignature(long time, int numerator, int denominator) {
		super(time);
		this.numerator = numerator;
		this.denominator = denominator;
	}

	/**
	 * @return the numerator
	 */
	public final int getNumerator() {
		return numerator;
	}

	/**
	 * @return the denominator
	 */
	public final int getDenominator() {
		return denominator;
	}

	/**
	 * @param resolution
	 *            ticks per quarter
	 * @return the length of a bar in ticks. For example, 4/4 at 480 gives 1920.
	 */
	public long getMeasureDuration(int resolution) {
		return (long) numerator * resolution * 4 / denominator;
	}

	/**
	 * @param resolution
	 * @param time
	 * @return the position of time within its bar, in beats from 0 (the downbeat). For example,
	 *         in 4/4 at 480 the time 2160 gives 0.5.
	 */
	public double getBeat(int resolution, long time) {
		long measure = getMeasureDuration(resolution);
		long inBar = ((time - this.time) % measure + measure) % measure;
		return (double) inBar * numerator / measure;
	}

	/**
	 * @param beat
	 *            as given by getBeat
	 * @return 0 on the first beat of the bar, 1 on the middle beat of an even meter, 2 on the
	 *         other beats, and 3 or more on positions between beats, one more for each halving.
	 */
	public int stabilityRank(double beat) {
		if (beat == Math.floor(beat)) {
			if (beat == 0) {
				return 0;
			} else if (numerator % 2 == 0 && beat == numerator / 2) {
				return 1;
			} else {
				return 2;
			}
		}
		int rank = 2;
		double position = beat;
		while (position != Math.floor(position) && rank < 10) {
			position *= 2;
			rank++;
		}
		return rank;
	}

	/**
	 * Time signatures are ordered by time.
	 */
	@Override
	public int compareTo(TimeSignature o) {
		return Long.compare(time, o.time);
	}

	/**
	 * @param time
	 * @return a time signature to look up, with TreeSet.floor, the one in force at the given time
	 */
	public static TimeSignature createComparingTimeSignature(long time) {
		return new TimeSignature(time, 0, 0);
	}

	@Override
	public String toString() {
		return "TimeSignature [" + numerator + "/" + denominator + ", time=" + time + "]";
	}
}
