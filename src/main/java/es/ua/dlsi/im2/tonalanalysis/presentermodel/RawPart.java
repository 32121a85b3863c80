package es.ua.dlsi.im2.tonalanalysis.presentermodel;

import java.util.ArrayList;

/**
 * A part as the view shows it: its notes.
 */
public class RawPart {
	ArrayList<RawNote> notes;

	public RawPart() {
		notes = new ArrayList<>();
	}

	/**
	 * Adds a note at the end of the part.
	 */
	public void addNote(RawNote note) {
		notes.add(note);
	}

	/**
	 * @return the notes in the order they were added
	 */
	public final ArrayList<RawNote> getNotes() {
		return notes;
	}
}
