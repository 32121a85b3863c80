package es.ua.dlsi.im2.tonalanalysis.presentermodel;

import java.util.ArrayList;

/**
 * A song as the view shows it: a title and its parts.
 */
public class RawSong {
	String title;
	ArrayList<RawPart> parts;

	public RawSong() {
		parts = new ArrayList<>();
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Creates a new empty part at the end of the song.
	 * @return the new part
	 */
	public RawPart addPart() {
		RawPart part = new RawPart();
		parts.add(part);
		return part;
	}

	/**
	 * @return the parts in the order they were added
	 */
	public final ArrayList<RawPart> getParts() {
		return parts;
	}
}
