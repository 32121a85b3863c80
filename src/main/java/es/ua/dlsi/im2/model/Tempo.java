package es.ua.dlsi.im2.model;

/**
 * A tempo change
 */
public class Tempo extends TimedElement implements Comparable<Tempo> {

	/**
	 * The tempo
	 */
	private int tempo;
	

	private long microsecondsPermidiQuarters;

	/**
	 * @return the microsecondsPermidiQuarters
	 */
	public final long getMicrosecondsPermidiQuarters() {
		return microsecondsPermidiQuarters;
	}

	/**
	 * The number of microseconds per midiquarter
	 * 
	 * @param tick
	 * @param tempo
	 * @param microsecondsPermidiQuarters
	 */
	public Tempo(long tick, int tempo, long microsecondsPermidiQuarters) {
		super(tick);
		this.tempo = tempo;
		this.microsecondsPermidiQuarters = microsecondsPermidiQuarters;
	}

	/**
	 * The tempo
	 * 
	 * @return
	 */
	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Tempo[");
		buffer.append("tempo = ").append(tempo);
		buffer.append("]");
		return buffer.toString();
	}

	public boolean equals(Object obj) {
		// A non-Tempo argument prints a message to standard error and returns false.
		if (!(obj instanceof Tempo)) {
			System.err.println("The other object is not a Tempo in equals");
			return false;
		}

		Tempo other = (Tempo) obj;
		if (tempo == other.tempo && getTime() == other.getTime())
			return true;
		else
			return false;
	}

	public Object clone() {
		// The clone copies the tick, tempo and microseconds per quarter.
		return new Tempo(getTime(), tempo, microsecondsPermidiQuarters);
	}

	/**
	 * Tempo elements are ordered by time and then by microseconds per
	 * quarter.
	 */
	@Override
	public int compareTo(Tempo o) {
		// Ordering uses the tick, then microseconds per quarter. The tempo value is not used, so a
		// TreeSet keeps only one of two changes at the same tick with equal microseconds.
		int diff = (int) (time - o.time);
		if (diff == 0) {
			return (int) (microsecondsPermidiQuarters - o.microsecondsPermidiQuarters);
		}
		return diff;
	}
}
