package es.ua.dlsi.im2.model;

import java.util.TreeSet;

/**
 * Notes of one part sounding together with the same figure.
 */
public class ScoreChord extends ScoreSoundingElement {

	/**
	 * The notes of the chord
	 */
	TreeSet<ScoreNote> notes = new TreeSet<>();

	public ScoreChord(long time, Part part, Figure figure) {
		super(part, time, figure);
	}

	public ScoreChord(long time, Part part, Figures figure, int dots) {
		super(part, time, figure, dots);
	}

	public void addScoreNote(ScoreNote note) {
		notes.add(note);
	}

	@Override
	public TreeSet<ScoreNote> getAllScoreNotes() {
		TreeSet<ScoreNote> result = new TreeSet<>();
		for (ScoreNote note : notes) {
			result.addAll(note.getAllScoreNotes());
		}
		return result;
	}

	/**
	 * Moves the notes of the chord with it
	 */
	@Override
	public void move(long offset) {
		for (ScoreNote note : notes) {
			note.setTime(note.getTime() + offset);
		}
		super.move(offset);
	}

	/**
	 * @return true when no note of the chord has a pitch
	 */
	@Override
	public boolean isRest() {
		return getAllScoreNotes().isEmpty();
	}

	/**
	 * Chords sort after notes equal in time, duration and part, and among themselves by their
	 * lowest notes.
	 */
	@Override
	public int compareTo(ScoreSoundingElement o) {
		int diff = super.compareTo(o);
		if (diff != 0 || o == this) {
			return diff;
		}
		if (!(o instanceof ScoreChord)) {
			return 1;
		}
		TreeSet<ScoreNote> other = ((ScoreChord) o).notes;
		if (notes.isEmpty() || other.isEmpty()) {
			return notes.size() - other.size();
		}
		return notes.first().compareTo(other.first());
	}
}
