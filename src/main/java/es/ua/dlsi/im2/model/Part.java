package es.ua.dlsi.im2.model;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.TreeSet;

/**
 * A part (voice or instrument) of a song: its score elements and its played notes.
 */
public class Part {

	/**
	 * The song it belongs to
	 */
	Song song;

	/**
	 * The part number
	 */
	int number;

	/**
	 * The (optional) name
	 */
	String name;

	/**
	 * The score elements, ordered
	 */
	TreeSet<ScoreSoundingElement> scoreSoundingElements = new TreeSet<>();

	/**
	 * Notes played directly, as read from MIDI
	 */
	TreeSet<Note> notes = new TreeSet<>();

	public Part(Song song, int number) {
		this.song = song;
		this.number = number;
	}

	/**
	 * @return the number
	 */
	public final int getNumber() {
		return number;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the MIDI channel of this part: its number, within 0 to 15
	 */
	public int getDefaultMidiChannel() {
		return number % 16;
	}

	public void addScoreSoundingElement(ScoreSoundingElement element) {
		scoreSoundingElements.add(element);
	}

	public void removeScoreSoundingElement(ScoreSoundingElement element) {
		scoreSoundingElements.remove(element);
	}

	/**
	 * @return the score elements ordered by time
	 */
	public final TreeSet<ScoreSoundingElement> getScoreSoundingElements() {
		return scoreSoundingElements;
	}

	/**
	 * @return the score elements in the same order, as a list
	 */
	public ArrayList<ScoreSoundingElement> getScoreSoundingElementsAsVector() {
		return new ArrayList<>(scoreSoundingElements);
	}

	public void addNote(Note note) {
		notes.add(note);
	}

	/**
	 * @return the notes added with addNote and one note per sounding score note, a tied note
	 *         lengthening the note it is tied from
	 */
	public TreeSet<Note> getPlayedNotes() {
		ArrayList<Note> played = new ArrayList<>();
		IdentityHashMap<ScoreNote, Note> fromScore = new IdentityHashMap<>();
		int resolution = song.getResolution();
		for (ScoreSoundingElement element : scoreSoundingElements) {
			for (ScoreNote sn : element.getAllScoreNotes()) {
				long duration = sn.getDuration(resolution);
				Note tiedTo = sn.getTiedFrom() == null ? null : fromScore.get(sn.getTiedFrom());
				if (tiedTo != null) {
					tiedTo.extend(duration);
					fromScore.put(sn, tiedTo);
				} else if (!sn.isRest()) {
					Note note = new Note(this, sn.getTime(), sn.pitch.computeMidiPitch(), duration);
					played.add(note);
					fromScore.put(sn, note);
				}
			}
		}
		TreeSet<Note> result = new TreeSet<>(notes);
		result.addAll(played);
		return result;
	}

	/**
	 * @return the end of the last score element or played note, in ticks
	 */
	public long computeDuration() {
		long duration = 0;
		int resolution = song.getResolution();
		for (ScoreSoundingElement element : scoreSoundingElements) {
			duration = Math.max(duration, element.getTime() + element.getDuration(resolution));
		}
		for (Note note : notes) {
			duration = Math.max(duration, note.getTime() + note.getDuration());
		}
		return duration;
	}

	@Override
	public String toString() {
		return "Part [number=" + number + ", name=" + name + "]";
	}
}
