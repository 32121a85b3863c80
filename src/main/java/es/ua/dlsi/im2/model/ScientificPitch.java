package es.ua.dlsi.im2.model;

/**
 * A pitch class in an octave, in scientific pitch notation (C4 is middle C).
 */
public class ScientificPitch {
	/**
	 * The pitch class
	 */
	PitchClass pitchClass;

	/**
	 * The octave: the octave number changes between B and C
	 */
	int octave;

	public ScientificPitch(PitchClass pitchClass, int octave) {
		this.pitchClass = pitchClass;
		this.octave = octave;
	}

	/**
	 * @return the pitch class
	 */
	public final PitchClass getPitchClass() {
		return pitchClass;
	}

	/**
	 * @return the octave
	 */
	public final int getOctave() {
		return octave;
	}

	/**
	 * The MIDI pitch, C4 being 60. The accidental may cross the octave: B#3 is 60 and Cb4 is 59.
	 * 
	 * @return the MIDI pitch
	 */
	public int computeMidiPitch() {
		return (octave + 1) * 12 + pitchClass.getSemitonesFromNaturalC();
	}
}
