package es.ua.dlsi.im2.model;

import java.util.TreeSet;

/**
 * A rest: a score note without pitch.
 */
public class Rest extends ScoreNote {

	public Rest(Part part, long time, Figures figure, int dots) {
		super(part, time, new Figure(figure, dots));
	}

	public Rest(Part part, long time, Figure figure) throws IMException {
		super(part, time, figure);
		if (figure == null) {
			throw new IMException("A rest needs a figure");
		}
	}

	@Override
	public boolean isRest() {
		return true;
	}

	/**
	 * @return no notes: a rest has no pitch
	 */
	@Override
	public TreeSet<ScoreNote> getAllScoreNotes() {
		return new TreeSet<>();
	}
}
