package es.ua.dlsi.im2.model;

/**
 * A bar (measure) of the score: where it starts and its number.
 */
public class Bar extends TimedElement implements Comparable<Bar> {

	/**
	 * The bar number
	 */
	int number;

	public Bar(long time, int number) {
		super(time);
		this.number = number;
	}

	/**
	 * Bars are ordered by time.
	 */
	@Override
	public int compareTo(Bar o) {
		return Long.compare(time, o.time);
	}

	/**
	 * @param time
	 * @return a bar to look up, with TreeSet.floor, the bar in force at the given time
	 */
	public static Bar createComparingBar(long time) {
		return new Bar(time, -1);
	}

	@Override
	public String toString() {
		return "Bar [number=" + number + ", time=" + time + "]";
	}
}
