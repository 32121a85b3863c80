package es.ua.dlsi.im2.model;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The class Song is a container for a complete score of a Score.
 */
public class Song {

	/**
	 * The default resolution
	 */
	public final static int DEFAULT_RESOLUTION = 480;

	/**
	 * Returns the timeSignatures
	 * 
	 * @return the timeSignatures
	 */
	public final TreeSet<TimeSignature> getTimeSignatures() {
		return timeSignatures;
	}

	/**
	 * @return the keySignature
	 */
	public final TreeSet<KeySignature> getKeySignatures() {
		return keySignatures;
	}

	/**
	 * @return the harmonyChanges
	 */
	public final TreeSet<Harmony> getHarmonies() {
		return harmonies;
	}

	/**
	 * The title
	 */
	String title;

	/**
	 * The (optional) author
	 */
	String author;

	/**
	 * The filename
	 */
	String filename;

	/**
	 * The Parts of this song.
	 */
	ArrayList<Part> parts = new ArrayList<Part>();

	/**
	 * The resolution of this set. 
	 */
	int resolution;

	/**
	 * All the time changes of this score.
	 */
	TreeSet<TimeSignature> timeSignatures = new TreeSet<TimeSignature>();

	/**
	 * The tempo changes of this score.
         */
        TreeSet<Tempo> tempoChanges;

	/**
	 * The initial and potential key changes.
	 */
	TreeSet<KeySignature> keySignatures = new TreeSet<KeySignature>();

	/**
	 * All the Harmony present in this song. This set may be modify by outer
	 * objects.
	 */
	TreeSet<Harmony> harmonies = new TreeSet<Harmony>();

	/**
	 * The bars of this song. Each bar indicates where it starts.
	 */
	TreeSet<Bar> bars = new TreeSet<Bar>();

	/**
	 * The default constructor
	 */
	public Song() {
		this.tempoChanges = new TreeSet<Tempo>();
                // All tick durations in this song, such as measures and figures, are computed from
                // this resolution.
                this.resolution = DEFAULT_RESOLUTION;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the author
	 */
	public final String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public final void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the filename
	 */
	public final String getFilename() {
		return filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public final void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return the parts
	 */
	public final ArrayList<Part> getParts() {
		return parts;
	}

	/**
	 * Add a new part
	 */
	public Part addPart(int number) {
		Part part = new Part(this, number);
		parts.add(part);
		return part;
	}

	/**
	 * Add a new time signature
	 * 
	 * @param meter
	 */
	public void addTimeSignature(TimeSignature meter) {
		timeSignatures.add(meter);
	}

	/**
	 * Add a key change. The list is ordered by increasing ticks.
	 * 
	 * @param key
	 */
	public void addKeySignature(KeySignature key) {
		keySignatures.add(key);
	}

	/**
	 * @param harmony
	 */
	public void addHarmony(Harmony harmony) {
		this.harmonies.add(harmony);
	}

	/**
	 * @return The resolution
	 */
	public final int getResolution() {
		return resolution;
	}

	/**
	 * Set the resolution
	 * 
	 * @param resolution
	 */
	public final void setResolution(int resolution) {
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return "Song [title=" + title + ", author=" + author + ", filename="
				+ filename + ", parts=" + parts + ", timeSignatures="
				+ timeSignatures + ", keySignatures=" + keySignatures
				+ ", harmonies=" + harmonies + ", resolution=" + resolution
				+ "]";
	}

	/**
	 * Add the bar to the set of bars which are sorted by increasing time.
	 */
	public void addBar(Bar bar) {
		bars.add(bar);
	}

	/**
	 * @return the bars
	 */
	public final TreeSet<Bar> getBars() {
		return bars;
	}

	/**
	 * Return a sublist of score sounding elements which belong to the given
	 * segment.
	 * 
	 * @param fromTime
	 * @param toTime
	 * @return
	 */
	public TreeSet<ScoreSoundingElement> getScoreSoundingElementsWithOnsetWithin(
			long fromTime, long toTime) {

                TreeSet<ScoreSoundingElement> result = new TreeSet<ScoreSoundingElement>();

                for (Part part : parts) {
                    // The bounds are elements that carry only a time and are compared with
                    // ScoreSoundingElement.compareTo. subSet includes the lower bound and excludes
                    // the upper one. Matches from every part are merged into one ordered set.
                    ScoreSoundingElement fromNote = ScoreNote
                                .createComparingScoreSoundingElement(fromTime);
                    ScoreSoundingElement toNote = ScoreNote
                                    .createComparingScoreSoundingElement(toTime);
                    result.addAll(part.getScoreSoundingElements()
                                    .subSet(fromNote, toNote));
                }

		return result;
	}

	/**
	 * @param bar
	 * @return The time signature or throws an exception
	 */
	public TimeSignature getTimeSignatureAtBar(Bar bar) throws IMException {
		// floor gives the latest signature at or before the bar. It is null when the bar comes
		// before the first signature, which is reported as an exception.
		TimeSignature ts = getTimeSignatureAtTime(bar.getTime());
		if (ts == null) {
			throw new IMException("No time signature at time " + bar.getTime());
		}
		return ts;
	}

	/**
	 * Get the key signature at the given bar
	 * 
	 * @param bar
	 * @return
	 */
	public KeySignature getKeySignatureAtBar(Bar bar) {
		// This may be null when no key signature starts at or before the bar.
		return getKeySignatureAtTime(bar.getTime());
	}

	/**
	 * @param bar
	 * @return
	 */
	public TreeSet<ScoreSoundingElement> getScoreSoundingElementsWithOnsetWithin(
			Bar bar) throws IMException {

		TimeSignature ts = getTimeSignatureAtBar(bar);
		// The bar spans one measure of the time signature in force at its start.
		return getScoreSoundingElementsWithOnsetWithin(bar.getTime(),
				bar.getTime() + ts.getMeasureDuration(resolution));
	}

	/**
	 * @param segment
	 * @return
	 */
	public TreeSet<ScoreSoundingElement> getScoreSoundingElementsWithOnsetWithin(
			Segment segment) {
		return getScoreSoundingElementsWithOnsetWithin(segment.getFrom()
				.getTime(), segment.getTo().getTime());
	}

	/**
	 * Get the bar at the given time
	 * 
	 * @param time
	 * @return
	 */
	public Bar getBarAtTime(long time) {
		// This is null when the time is before the first bar.
		return bars.floor(Bar.createComparingBar(time));
	}

	/**
	 * Get the time signature at the given tick
	 * 
	 * @param time
	 * @return
	 */
	public TimeSignature getTimeSignatureAtTime(long time) {
		return timeSignatures.floor(TimeSignature
				.createComparingTimeSignature(time));
	}

	/**
	 * Get the key signature at the given tick
	 * 
	 * @param time
	 * @return
	 */
	public KeySignature getKeySignatureAtTime(long time) {
		return keySignatures.floor(KeySignature
				.createComparingKeySignature(time));
	}

	// TODO: Add getSegmentAtTime and getSegmentBetweenTime

	/**
	 * @return
	 */
	public ArrayList<Bar> getBarsAsArray() {
		ArrayList<Bar> r = new ArrayList<Bar>();
		r.addAll(bars);
		return r;
	}

	/**
	 * Gets the minimum figure of the song
	 * 
	 * @return
	 * @throws IMException
	 */
	public Figures findMinimumFigure() throws IMException {
		// The search starts at the longest figure, so an empty song returns the figure for
		// DOUBLE_WHOLE's ratio.
		double minratio = Figures.DOUBLE_WHOLE.getRatio(); // start the search
															// with the longest
															// fig.
		for (Part part : parts) {
			for (ScoreSoundingElement scoreNote : part.getScoreSoundingElements()) {
				Figures f = scoreNote.getFigure();

				// A dotted element counts by its smallest dot value, ratio / 2^dots. For example,
				// two dots on ratio r give r / 4.
				double ratio = f.getRatio() / Math.pow(2, scoreNote.getDots());

				if (ratio < minratio) {
					minratio = ratio;
				}
			}
		}
		return Figures.findRatio(minratio);
	}

	/**
	 * Gets the minimum figure of a bar
	 * 
	 * @return
	 * @throws IMException
	 */
	public Figures findMinimumFigure(Bar bar) throws IMException {
		double minratio = Figures.DOUBLE_WHOLE.getRatio(); // start the search
															// with the longest
															// fig.

		TreeSet<ScoreSoundingElement> notes = getScoreSoundingElementsWithOnsetWithin(bar);
		for (ScoreSoundingElement scoreNote : notes) {
			Figures f = scoreNote.getFigure();

			double ratio = f.getRatio() / Math.pow(2, scoreNote.getDots());

			if (ratio < minratio) {
				minratio = ratio;
			}
		}
		return Figures.findRatio(minratio);
	}

	/**
	 * @return
	 */
	public Part addPart() {
		// Starting at 0 means an empty song gets part 1, and negative part numbers never lower the
		// result.
		int max = 0;
		for (Part part : parts) {
			max = Math.max(max, part.getNumber());
		}
		return addPart(max + 1);
	}

	/**
	 * @param midiChannel
	 * @return
	 */
	public Part getPart(int midiChannel) {
		// This returns the first part whose default MIDI channel matches, or null if none does.
		for (Part part : parts) {
			if (part.getDefaultMidiChannel() == midiChannel) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Add a tempo change.
	 * 
	 * @param t
	 */
	public void addTempoChange(Tempo t) {
		this.tempoChanges.add(t);
	}

	/**
	 * @return the tempoChanges
	 */
	public final TreeSet<Tempo> getTempoChanges() {
		return tempoChanges;
	}

	/**
	 * Get a score note stream of the score notes of this bar ordered.
	 * 
	 * @param bar
	 * @return
	 */
	public TreeSet<ScoreNote> getAllScoreNotesWithOnsetWithin(Bar bar) throws IMException {
		TreeSet<ScoreNote> result = new TreeSet<ScoreNote>();
		if (bar == null) {
			throw new IMException("Cannot get the notes of a null bar");
		}
		TreeSet<ScoreSoundingElement> ses = getScoreSoundingElementsWithOnsetWithin(bar);
		for (ScoreSoundingElement scoreSoundingElement : ses) {
                    result.addAll(scoreSoundingElement.getAllScoreNotes());
		}

		return result;
	}

	/**
	 * Get a score note stream of the score notes of this segment ordered.
	 * 
	 * @param segment
	 * @return
	 */
	public TreeSet<ScoreNote> getAllScoreNotesWithOnsetWithin(Segment segment) throws IMException {
		TreeSet<ScoreNote> result = new TreeSet<ScoreNote>();
		if (segment == null) {
			throw new IMException("Cannot get the notes of a null segment");
		}
		TreeSet<ScoreSoundingElement> ses = getScoreSoundingElementsWithOnsetWithin(segment);
		for (ScoreSoundingElement scoreSoundingElement : ses) {
                    result.addAll(scoreSoundingElement.getAllScoreNotes());
		}

		return result;
	}

	/**
	 * Get the duration of the song in ticks: the latest end of any score sounding element or
	 * played note, which may start before the last onset. A song with no elements gives 0.
	 * 
	 * @return
	 */
	public long getSongDuration() {
		return computeDuration();
	}

	/**
	 * @param h
	 * @return
	 */
	public long computeHarmonyDuration(Harmony h) {
		// The last harmony lasts until the end of the song.
		Harmony succ = harmonies.higher(h); // look for the next harmony
		if (succ == null) {
			return getSongDuration() - h.getTime();
		}
		return succ.getTime() - h.getTime();
	}

	/**
	 * Compute the figure for the given duration
	 * 
	 * @return
	 * @throws IMException
	 */
	public Figure computeFigure(long duration) throws IMException {
		// Only exact matches are accepted: undotted, one dot at 1.5x or two dots at 1.75x. For
		// example, a base of 480 ticks also matches 720 and 840. Figures are tried in declaration
		// order and the first match wins.
		for (Figures fig : Figures.values()) {
			double figdur = fig.getRatio() * resolution;

			if (figdur == duration) {
				return new Figure(fig, 0);
			} else if (figdur * 1.5 == duration) {
				return new Figure(fig, 1);
			} else if (figdur * 1.75 == duration) {
				return new Figure(fig, 2);
			}
		}
		throw new IMException("Cannot obtain a figure for duration " + duration
				+ " using resolution " + resolution);
	}

	/**
	 * @return
	 * @throws IMException
	 */
	public TreeSet<ScoreNote> getAllScoreNotes() throws IMException {
		// This covers every non-negative onset, because the upper bound is exclusive.
		Segment s = new Segment(0, Long.MAX_VALUE);
                return getAllScoreNotesWithOnsetWithin(s);
	}

	/**
	 * Create all the bars of the score sequentially looking at the time
	 * signatures. This method is useful for those files which do not have bar
	 * information (e.g., MIDI).
	 * 
	 * In the current implementation, only one time signature is supported.
	 * @throws es.ua.dlsi.im2.model.IMException
	 */
	public void createBars() throws IMException {
		// Zero or one time signature is required. With none, TreeSet.first throws
		// NoSuchElementException.
		if (timeSignatures.size() > 1) {
			throw new IMException(
					"Cannot compute the bars with time changes so far");
		}
		TimeSignature ts = timeSignatures.first();

		long duration = computeDuration();
		long t = 0;
		int i = 0;
		// Bars are numbered from 0 and placed at multiples of the measure duration while they
		// start before the end. For example, a 1920-tick measure and a duration of 4000 give bars
		// at 0, 1920 and 3840. The measure duration must be positive for the loop to end.
		while (t < duration) {
			Bar bar = new Bar(t, i++);
			t += ts.getMeasureDuration(resolution);
			addBar(bar);
		}
	}
	
	/**
	 * Gets the duration of this score as the maximum duration of its parts.
	 * 
	 * @return the duration
	 */
	public long computeDuration() {
		
		long dur = 0;
		for (Part part : parts) {
			dur = Math.max(dur, part.computeDuration());
		}
		return dur;
	}
}
