package es.ua.dlsi.im2.model;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A note of the score: a pitch with a figure.
 */
public class ScoreNote extends ScoreSoundingElement {

	/**
	 * The pitch, null for a rest
	 */
	ScientificPitch pitch;

	/**
	 * The note this one is tied from
	 */
	ScoreNote tiedFrom;

	/**
	 * The lyrics by number
	 */
	TreeMap<Integer, String> lyrics = new TreeMap<>();

	public ScoreNote(Part part, long time, NoteNames noteName, int octave, Accidentals accidental, Figures figure,
			int dots) {
		super(part, time, figure, dots);
		PitchClass pc = new PitchClass(noteName);
		pc.setAccidental(accidental);
		this.pitch = new ScientificPitch(pc, octave);
	}

	public ScoreNote(Part part, long time, ScientificPitch pitch, Figure figure) throws IMException {
		super(part, time, figure);
		if (figure == null) {
			throw new IMException("A note needs a figure");
		}
		this.pitch = pitch;
	}

	/**
	 * A note without part, pitch or figure, for rests and lookup bounds
	 */
	ScoreNote(Part part, long time, Figure figure) {
		super(part, time, figure);
	}

	/**
	 * @return the pitch class, null for a rest
	 */
	public PitchClass getPitchClass() {
		return pitch == null ? null : pitch.getPitchClass();
	}

	/**
	 * @return the octave
	 */
	public int getOctave() {
		return pitch == null ? 0 : pitch.getOctave();
	}

	public NoteNames getNoteName() {
		return pitch == null ? null : pitch.getPitchClass().getNoteName();
	}

	public Accidentals getAccidental() {
		return pitch == null ? null : pitch.getPitchClass().getAccidental();
	}

	/**
	 * @return the note this one is tied from, or null
	 */
	public final ScoreNote getTiedFrom() {
		return tiedFrom;
	}

	/**
	 * @param tiedFrom
	 *            the note this one is tied from
	 */
	public final void setTiedFrom(ScoreNote tiedFrom) {
		this.tiedFrom = tiedFrom;
	}

	public void addLyric(int number, String text) {
		lyrics.put(number, text);
	}

	/**
	 * @return the lyrics by number
	 */
	public final TreeMap<Integer, String> getLyrics() {
		return lyrics;
	}

	/**
	 * @param previous
	 *            the previous note of the melody, or null
	 * @return the direction of the melody arriving at this note; ANY without a previous pitch or
	 *         when the pitch is repeated
	 */
	public ScaleDirection computeDirection(ScoreNote previous) {
		if (previous == null || previous.pitch == null || pitch == null) {
			return ScaleDirection.ANY;
		}
		int diff = pitch.computeMidiPitch() - previous.pitch.computeMidiPitch();
		if (diff > 0) {
			return ScaleDirection.ASCENDING;
		} else if (diff < 0) {
			return ScaleDirection.DESCENDING;
		}
		return ScaleDirection.ANY;
	}

	/**
	 * Creates the note that continues this one: same pitch and part, starting where this one ends
	 * and tied from it. It is added to the part.
	 * 
	 * @param figure
	 * @return the new note
	 * @throws IMException
	 */
	public ScoreNote createNewTiedScoreNote(Figure figure) throws IMException {
		if (pitch == null) {
			throw new IMException("A rest cannot be tied");
		}
		ScoreNote sn = new ScoreNote(part, time + getDuration(part.song.getResolution()), pitch, figure);
		sn.setVoice(voice);
		sn.setTiedFrom(this);
		part.addScoreSoundingElement(sn);
		return sn;
	}

	/**
	 * @param time
	 * @return an element that sorts before every element starting at the given time
	 */
	public static ScoreSoundingElement createComparingScoreSoundingElement(long time) {
		return new ScoreNote(null, time, null) {
			@Override
			public long getDuration(int resolution) {
				return -1;
			}
		};
	}

	@Override
	public boolean isRest() {
		return false;
	}

	@Override
	public TreeSet<ScoreNote> getAllScoreNotes() {
		TreeSet<ScoreNote> result = new TreeSet<>();
		result.add(this);
		return result;
	}

	/**
	 * Elements equal in time, duration and part are told apart by pitch, rests first, then
	 * notes, then chords.
	 */
	@Override
	public int compareTo(ScoreSoundingElement o) {
		int diff = super.compareTo(o);
		if (diff != 0 || o == this) {
			return diff;
		}
		if (!(o instanceof ScoreNote)) {
			return -1;
		}
		ScientificPitch other = ((ScoreNote) o).pitch;
		if (pitch == null || other == null) {
			return (pitch == null ? 0 : 1) - (other == null ? 0 : 1);
		}
		diff = pitch.computeMidiPitch() - other.computeMidiPitch();
		if (diff == 0) {
			diff = pitch.getPitchClass().compareTo(other.getPitchClass());
		}
		if (diff == 0) {
			diff = voice - o.voice;
		}
		return diff;
	}

	@Override
	public String toString() {
		return "ScoreNote [" + (pitch == null ? "rest" : getPitchClass().toString() + getOctave()) + ", time=" + time
				+ ", figure=" + figure.getFigure() + "]";
	}
}
