package es.ua.dlsi.im2.model;

/**
 * An element placed at a time, in ticks.
 */
public class TimedElement {

	/**
	 * The onset in ticks
	 */
	protected long time;

	public TimedElement(long time) {
		this.time = time;
	}

	/**
	 * @return the time
	 */
	public final long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public final void setTime(long time) {
		this.time = time;
	}
}
