/*
 * Holds one note as a mutable MIDI pitch, onset and duration, read and changed through final
 * accessors and printed as a bracketed summary.
 */
package es.ua.dlsi.im2.tonalanalysis.presentermodel;

public class RawNote {
	int midiPitch;
	long onset;
	float duration;
	
	/**
	 * Arguments come as onset, pitch, duration, not in field order, so callers must pass the onset
	 * first.
	 */
	public RawNote(long onset, int midiPitch, float duration) {
		this.midiPitch = midiPitch;
		this.onset = onset;
		this.duration = duration;
	}

	public final int getMidiPitch() {
		return midiPitch;
	}

	public final void setMidiPitch(int midiPitch) {
		this.midiPitch = midiPitch;
	}

	public final long getOnset() {
		return onset;
	}

	public final void setOnset(long onset) {
		this.onset = onset;
	}

	public final float getDuration() {
		return duration;
	}

	public final void setDuration(float duration) {
		this.duration = duration;
	}
	
	@Override
	public String toString() {
		return "[pitch=" + midiPitch + ", onset=" + onset + ", duration=" + duration + "]";
	}
}
