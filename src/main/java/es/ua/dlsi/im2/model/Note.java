package es.ua.dlsi.im2.model;

/**
 * A played note: onset and duration in ticks and a MIDI pitch.
 */
public class Note extends TimedElement implements Comparable<Note> {

	/**
	 * The part it belongs to, may be null
	 */
	Part part;

	/**
	 * MIDI pitch, 60 is C4
	 */
	int midiPitch;

	/**
	 * Duration in ticks
	 */
	long duration;

	public Note(Part part, long time, int midiPitch, long duration) {
		super(time);
		this.part = part;
		this.midiPitch = midiPitch;
		this.duration = duration;
	}

	/**
	 * @return the midiPitch
	 */
	public final int getMidiPitch() {
		return midiPitch;
	}

	/**
	 * @return the duration in ticks
	 */
	public final long getDuration() {
		return duration;
	}

	/**
	 * Lengthens the note
	 * 
	 * @param ticks
	 */
	public void extend(long ticks) {
		duration += ticks;
	}

	/**
	 * Notes are ordered by time, then pitch, then duration.
	 */
	@Override
	public int compareTo(Note o) {
		if (time != o.time) {
			return Long.compare(time, o.time);
		}
		if (midiPitch != o.midiPitch) {
			return midiPitch - o.midiPitch;
		}
		return Long.compare(duration, o.duration);
	}

	@Override
	public String toString() {
		return "Note [time=" + time + ", midiPitch=" + midiPitch + ", duration=" + duration + "]";
	}
}
