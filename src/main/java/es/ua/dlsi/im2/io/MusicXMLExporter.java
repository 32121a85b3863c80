package es.ua.dlsi.im2.io;

import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.Figures;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.SortedSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a song as a MusicXML score-partwise: its parts, measures, notes, rests, chords, ties,
 * lyrics, keys, time signatures and its harmonies, each in the first part with an element starting
 * at its time (else in the first part), since a harmony reads back at the time of the note after
 * it. The divisions are the song resolution, so every duration is written in ticks. The output
 * reads back through MusicXMLWithHarmonyImporter.
 */
public class MusicXMLExporter {

	/**
	 * The type of each figure, as MusicXMLWithHarmonyImporter reads it
	 */
	static final EnumMap<Figures, String> TYPES = new EnumMap<>(Figures.class);
	static {
		TYPES.put(Figures.DOUBLE_WHOLE, "breve");
		TYPES.put(Figures.WHOLE, "whole");
		TYPES.put(Figures.HALF, "half");
		TYPES.put(Figures.QUARTER, "quarter");
		TYPES.put(Figures.EIGHTH, "eighth");
		TYPES.put(Figures.SIXTEENTH, "16th");
		TYPES.put(Figures.THIRTY_SECOND, "32nd");
		TYPES.put(Figures.SIXTY_FOURTH, "64th");
		TYPES.put(Figures.HUNDRED_TWENTY_EIGHTH, "128th");
		TYPES.put(Figures.TWO_HUNDRED_FIFTY_SIX, "256th");
	}

	/**
	 * The meter used when the song has none
	 */
	static final TimeSignature DEFAULT_METER = new TimeSignature(0, 4, 4);

	private Document doc;
	private Song song;

	/**
	 * Pending harmonies of the part being written, in time order
	 */
	private ArrayList<Harmony> harmonies;

	/**
	 * The last key written in the part being written
	 */
	private KeySignature lastKey;

	/**
	 * The notes of the part being written that a later note is tied from
	 */
	private IdentityHashMap<ScoreNote, Boolean> tieStarts;

	/**
	 * @param file
	 *            the file to write
	 * @param song
	 * @throws ExportException
	 *             when the document cannot be built or written
	 */
	public void exportSong(File file, Song song) throws ExportException {
		this.song = song;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("score-partwise");
			root.setAttribute("version", "3.0");
			doc.appendChild(root);

			if (song.getTitle() != null) {
				addElement(root, "movement-title", song.getTitle());
			}
			if (song.getAuthor() != null) {
				Element identification = addElement(root, "identification", null);
				addElement(identification, "creator", song.getAuthor()).setAttribute("type", "composer");
			}

			Element partList = addElement(root, "part-list", null);
			ArrayList<Part> parts = song.getParts();
			for (int i = 0; i < parts.size(); i++) {
				Element scorePart = addElement(partList, "score-part", null);
				scorePart.setAttribute("id", partID(i));
				addElement(scorePart, "part-name", parts.get(i).getName() == null ? "" : parts.get(i).getName());
			}

			ArrayList<Long> measureStarts = computeMeasureStarts();
			for (int i = 0; i < parts.size(); i++) {
				harmonies = new ArrayList<>();
				for (Harmony h : song.getHarmonies()) {
					if (findHarmonyPart(parts, h.getTime()) == i) {
						harmonies.add(h);
					}
				}
				writePart(root, parts.get(i), partID(i), measureStarts);
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//Recordare//DTD MusicXML 3.0 Partwise//EN");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.musicxml.org/dtds/partwise.dtd");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new ExportException("Song: " + file.getAbsolutePath() + ": " + e);
		}
	}

	/**
	 * @return the index of the first part with an element starting at the time, 0 if none
	 */
	private int findHarmonyPart(ArrayList<Part> parts, long time) {
		for (int i = 0; i < parts.size(); i++) {
			if (!parts.get(i).getScoreSoundingElements().subSet(ScoreNote.createComparingScoreSoundingElement(time),
					ScoreNote.createComparingScoreSoundingElement(time + 1)).isEmpty()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @param i
	 *            index of the part
	 * @return its id in the document
	 */
	private String partID(int i) {
		return "P" + (i + 1);
	}

	/**
	 * The starts of the measures: the song bars, followed, until the end of the song, by bars as
	 * long as the meter in force says. There is at least one.
	 */
	private ArrayList<Long> computeMeasureStarts() {
		ArrayList<Long> starts = new ArrayList<>();
		for (Bar bar : song.getBars()) {
			starts.add(bar.getTime());
		}
		long end = song.computeDuration();
		long t = 0;
		if (!starts.isEmpty()) {
			long last = starts.get(starts.size() - 1);
			t = last + getMeter(last).getMeasureDuration(song.getResolution());
		}
		while (starts.isEmpty() || t < end) {
			starts.add(t);
			t += getMeter(t).getMeasureDuration(song.getResolution());
		}
		return starts;
	}

	/**
	 * @param time
	 * @return the time signature in force at the time, 4/4 if none
	 */
	private TimeSignature getMeter(long time) {
		TimeSignature ts = song.getTimeSignatureAtTime(time);
		return ts == null ? DEFAULT_METER : ts;
	}

	/**
	 * Writes a part measure by measure. In each measure the elements starting in it are written
	 * one after the other; a gap before an element or at the end of the measure is filled with
	 * rests. An element is written whole in the measure where it starts.
	 */
	private void writePart(Element root, Part part, String id, ArrayList<Long> measureStarts) {
		Element xpart = addElement(root, "part", null);
		xpart.setAttribute("id", id);
		lastKey = null;
		tieStarts = new IdentityHashMap<>();
		for (ScoreSoundingElement element : part.getScoreSoundingElements()) {
			for (ScoreNote note : element.getAllScoreNotes()) {
				if (note.getTiedFrom() != null) {
					tieStarts.put(note.getTiedFrom(), Boolean.TRUE);
				}
			}
		}

		int resolution = song.getResolution();
		TimeSignature lastMeter = null;
		for (int m = 0; m < measureStarts.size(); m++) {
			long from = measureStarts.get(m);
			TimeSignature meter = getMeter(from);
			long to = m + 1 < measureStarts.size() ? measureStarts.get(m + 1) : from + meter.getMeasureDuration(resolution);
			boolean lastMeasure = m + 1 == measureStarts.size();

			Element measure = addElement(xpart, "measure", null);
			measure.setAttribute("number", Integer.toString(m + 1));

			Element attributes = doc.createElement("attributes");
			if (m == 0) {
				addElement(attributes, "divisions", Integer.toString(resolution));
			}
			addKeyChange(attributes, from);
			if (meter != lastMeter) {
				Element time = addElement(attributes, "time", null);
				addElement(time, "beats", Integer.toString(meter.getNumerator()));
				addElement(time, "beat-type", Integer.toString(meter.getDenominator()));
				lastMeter = meter;
			}
			if (attributes.hasChildNodes()) {
				measure.appendChild(attributes);
			}

			long position = from;
			SortedSet<ScoreSoundingElement> elements = part.getScoreSoundingElements().subSet(
					ScoreNote.createComparingScoreSoundingElement(from),
					ScoreNote.createComparingScoreSoundingElement(to));
			for (ScoreSoundingElement element : elements) {
				position = writeRests(measure, position, element.getTime());
				writeHarmonies(measure, position);
				Element keyAttributes = doc.createElement("attributes");
				addKeyChange(keyAttributes, position);
				if (keyAttributes.hasChildNodes()) {
					measure.appendChild(keyAttributes);
				}
				writeElement(measure, element);
				position += element.getDuration(resolution);
			}
			writeRests(measure, position, to);
			writeHarmonies(measure, lastMeasure ? Long.MAX_VALUE : to - 1);
		}
	}

	/**
	 * Adds a key element when the key in force at the time is not the last one written.
	 */
	private void addKeyChange(Element attributes, long time) {
		KeySignature ks = song.getKeySignatureAtTime(time);
		if (ks != null && !ks.equals(lastKey)) {
			Element key = addElement(attributes, "key", null);
			addElement(key, "fifths", Integer.toString(computeFifths(ks)));
			addElement(key, "mode", ks.getMode() == Mode.MINOR ? "minor" : "major");
			lastKey = ks;
		}
	}

	/**
	 * Fills the time from one position to another with rests, the longest figure that fits first.
	 * A pending harmony inside splits the rests, so that it is written at its time.
	 * 
	 * @return the position reached
	 */
	private long writeRests(Element measure, long from, long to) {
		long position = from;
		while (position < to) {
			writeHarmonies(measure, position);
			long end = to;
			if (!harmonies.isEmpty() && harmonies.get(0).getTime() < to) {
				end = harmonies.get(0).getTime();
			}
			Figures figure = null;
			// No breve: MusicXMLWithHarmonyImporter does not read it
			for (Figures f : Figures.values()) {
				long duration = (long) (f.getRatio() * song.getResolution());
				if (f != Figures.DOUBLE_WHOLE && duration > 0 && duration <= end - position) {
					figure = f;
					break;
				}
			}
			if (figure == null) {
				// Shorter than any figure
				break;
			}
			Element note = addElement(measure, "note", null);
			addElement(note, "rest", null);
			long duration = (long) (figure.getRatio() * song.getResolution());
			addElement(note, "duration", Long.toString(duration));
			addElement(note, "type", TYPES.get(figure));
			position += duration;
		}
		return position;
	}

	/**
	 * Writes, as harmony elements, the pending harmonies up to the given time.
	 */
	private void writeHarmonies(Element measure, long time) {
		while (!harmonies.isEmpty() && harmonies.get(0).getTime() <= time) {
			Harmony h = harmonies.remove(0);
			// A harmony is written from its root; one known only by its degree is left out
			if (h.getRoot() != null) {
				Element harmony = addElement(measure, "harmony", null);
				Element root = addElement(harmony, "root", null);
				addElement(root, "root-step", h.getRoot().getNoteName().name());
				int alter = h.getRoot().getAccidental().getAlter();
				if (alter != 0) {
					addElement(root, "root-alter", Integer.toString(alter));
				}
				if (h.getKind() != null) {
					addElement(harmony, "kind", h.getKind().getMusicXML());
				}
			}
		}
	}

	/**
	 * Writes a rest, a note or the notes of a chord, the ones after the first marked as chord.
	 */
	private void writeElement(Element measure, ScoreSoundingElement element) {
		if (element.isRest()) {
			Element note = addElement(measure, "note", null);
			addElement(note, "rest", null);
			addDurationAndLyrics(note, element);
		} else {
			boolean first = true;
			for (ScoreNote sn : element.getAllScoreNotes()) {
				Element note = addElement(measure, "note", null);
				if (!first) {
					addElement(note, "chord", null);
				}
				first = false;
				Element pitch = addElement(note, "pitch", null);
				addElement(pitch, "step", sn.getNoteName().name());
				int alter = sn.getAccidental().getAlter();
				if (alter != 0) {
					addElement(pitch, "alter", Integer.toString(alter));
				}
				addElement(pitch, "octave", Integer.toString(sn.getOctave()));
				addDurationAndLyrics(note, sn);
			}
		}
	}

	/**
	 * Adds to a note element its duration, ties, type, dots and lyrics, in the MusicXML order.
	 * Only a score note (or rest) has ties and lyrics.
	 */
	private void addDurationAndLyrics(Element note, ScoreSoundingElement element) {
		addElement(note, "duration", Long.toString(element.getDuration(song.getResolution())));
		ScoreNote sn = element instanceof ScoreNote ? (ScoreNote) element : null;
		if (sn != null && sn.getTiedFrom() != null) {
			addElement(note, "tie", null).setAttribute("type", "stop");
		}
		if (sn != null && tieStarts.containsKey(sn)) {
			addElement(note, "tie", null).setAttribute("type", "start");
		}
		addElement(note, "type", TYPES.get(element.getFigure()));
		for (int i = 0; i < element.getDots(); i++) {
			addElement(note, "dot", null);
		}
		if (sn != null) {
			for (Map.Entry<Integer, String> lyric : sn.getLyrics().entrySet()) {
				Element xlyric = addElement(note, "lyric", null);
				xlyric.setAttribute("number", lyric.getKey().toString());
				addElement(xlyric, "text", lyric.getValue());
			}
		}
	}

	/**
	 * @param ks
	 * @return the number of sharps (flats when negative) of the key signature
	 */
	private int computeFifths(KeySignature ks) {
		PitchClass tonic = ks.getPitchClass();
		int fifths;
		switch (tonic.getNoteName()) {
		case F:
			fifths = -1;
			break;
		case C:
			fifths = 0;
			break;
		case G:
			fifths = 1;
			break;
		case D:
			fifths = 2;
			break;
		case A:
			fifths = 3;
			break;
		case E:
			fifths = 4;
			break;
		default: // B
			fifths = 5;
			break;
		}
		// Each sharp on the tonic moves it seven fifths up
		fifths += 7 * tonic.getAccidental().getAlter();
		if (ks.getMode() == Mode.MINOR) {
			// The relative major lies three fifths below
			fifths -= 3;
		}
		return fifths;
	}

	/**
	 * Appends a new element, with the text if not null.
	 * 
	 * @return the new element
	 */
	private Element addElement(Element parent, String name, String text) {
		Element element = doc.createElement(name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}
}
