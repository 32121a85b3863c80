package es.ua.dlsi.im2.model;

import java.util.Hashtable;

/**
 * A time span [from, to) of a song with task-dependent decorations.
 */
public class Segment {

	/**
	 * The last ID given
	 */
	static long lastID = 0;

	/**
	 * Identifier: every new segment gets a larger one
	 */
	long id;

	TimedElement from;

	TimedElement to;

	/**
	 * Extended attributes, one per class
	 */
	Hashtable<Class, ISegmentDecoration> decorations = new Hashtable<>();

	public Segment(long from, long to) {
		this.from = new TimedElement(from);
		this.to = new TimedElement(to);
		synchronized (Segment.class) {
			this.id = ++lastID;
		}
	}

	/**
	 * @return the start
	 */
	public final TimedElement getFrom() {
		return from;
	}

	/**
	 * @return the end, excluded
	 */
	public final TimedElement getTo() {
		return to;
	}

	/**
	 * @param to
	 *            the end to set
	 */
	public final void setTo(TimedElement to) {
		this.to = to;
	}

	/**
	 * @return the duration in ticks
	 */
	public long getDuration() {
		return to.getTime() - from.getTime();
	}

	/**
	 * @return the ID
	 */
	public final long getID() {
		return id;
	}

	/**
	 * @param id
	 *            the ID to set
	 */
	public final void setID(long id) {
		this.id = id;
	}

	/**
	 * @return a segment with the same ID and a copy of the bounds, without decorations
	 */
	@Override
	public Segment clone() {
		Segment s = new Segment(from.getTime(), to.getTime());
		s.id = id;
		return s;
	}

	/**
	 * One decoration per class: another of the same class replaces it.
	 * 
	 * @param decoration
	 */
	public void addDecoration(ISegmentDecoration decoration) {
		decorations.put(decoration.getClass(), decoration);
	}

	public ISegmentDecoration getDecoration(Class aClass) {
		return decorations.get(aClass);
	}

	@Override
	public String toString() {
		return "Segment [id=" + id + ", from=" + from.getTime() + ", to=" + to.getTime() + "]";
	}
}
