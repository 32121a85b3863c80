/*
 * Reads a MusicXML score-partwise file into a Song, with chords, ties, lyrics, key and time
 * signatures, bars and harmony symbols. importSong parses the file into a DOM with Xerces and
 * turns off loading of external DTDs and entities. It creates the Song and then calls
 * parseDocument, which reads the dom and song fields that importSong has just set. parseDocument
 * maps each score-part id to a Part and walks every part's measures in order, converting note and
 * harmony children to objects placed at absolute tick times. The lookup helpers throw
 * ImportException when a required element is missing or when a single element appears more than
 * once.
 */
package es.ua.dlsi.im2.io;

import es.ua.dlsi.im2.model.Accidentals;
import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.Figures;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.HarmonyKind;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.NoteNames;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.Rest;
import es.ua.dlsi.im2.model.ScoreChord;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MusicXMLWithHarmonyImporter implements ISongImporter
{
	public static Logger logger = Logger.getLogger(MusicXMLWithHarmonyImporter.class.toString());
	/**
	 * Set by importSong and read by parseDocument; every import replaces both fields.
	 */
	private Document dom;
	private Song song;
	/**
	 * Names of the direct measure children that are read as events, in document order; filled when
	 * an importer is constructed, and re-adding the same names leaves the set unchanged.
	 */
	static TreeSet<String> NOTE_HARMONY = new TreeSet<String>();
	{
		NOTE_HARMONY.add("note");
		NOTE_HARMONY.add("harmony");
	}

	/**
	 * All times are ticks at this resolution; a MusicXML duration d, with divisions per quarter
	 * note, becomes DEFAULT_RESOLUTION*d/divisions ticks.
	 */
	static final int DEFAULT_RESOLUTION = Song.DEFAULT_RESOLUTION;
	/**
	 * Kept only so the default-meter and default-key warnings can name the file.
	 */
	private File parsedFile;

	@Override
	public Song importSong(File file) throws ImportException
	{
		this.parsedFile = file;
		try
		{
			DOMParser parser = new DOMParser();
			// disable external DTD being downloaded
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The stream is closed in the finally block, so a parse failure still releases the
			// file.
			FileInputStream in = new FileInputStream(file);
			try
			{
				parser.parse(new InputSource(in));
			}
			finally
			{
				in.close();
			}
			dom = parser.getDocument();
			// A fresh Song is created for each call and given its path and resolution before
			// parseDocument fills it.
			song = new Song();
			song.setFilename(file.getAbsolutePath());
			song.setResolution(DEFAULT_RESOLUTION);
			parseDocument();
			return song;
		}
		catch (Exception pce)
		{
			// Every failure, from XML parsing through number parsing to missing elements, is
			// rethrown as an ImportException that carries the file path and the cause's text.
			pce.printStackTrace();
			throw new ImportException("Song: " + file.getAbsolutePath() + ": " + pce);
		}
	}

	private void parseDocument() throws Exception
	{
		//get the root elememt
		Element docEle = dom.getDocumentElement();
		// Only the partwise layout is accepted; any other root element aborts the import.
		if (!docEle.getNodeName().equals("score-partwise"))
			throw new Exception("No score-partwise at root");

		//Title

		Element movementTitle = getElement(docEle,"movement-title", false);
		// The lookup searches all descendants of the root, not just its children, and fails if
		// more than one movement-title exists.
		if (movementTitle!= null)
			song.setTitle(movementTitle.getTextContent());

		//Author

		Element[] author = getElements(docEle, "creator", false);
		// With required false, getElements returns an empty array rather than null, so the loop
		// simply does nothing when no creator exists.
		if (author != null)
		{
			for (int i=0; i<author.length; i++)
			{
				// Only creators typed composer set the author; if there are several, the last one
				// wins.
				if (author[i].getAttribute("type") != null && author[i].getAttribute("type").equals("composer"))
						song.setAuthor(author[i].getTextContent());
			}
		}

		//Part list

		Element partList = getElement(docEle, "part-list", true);
		// Both the part-list and at least one score-part must exist, or ImportException is thrown.
		Element[] scoreParts = getElements(partList, "score-part", true);

		// Maps each score-part id to its Part; addPart receives the position of the score-part in
		// the list.
		Hashtable<String, Part> voices = new Hashtable<String, Part>();
		for (int i=0; i<scoreParts.length; i++)
		{
			String voiceID = getAttribute(scoreParts[i], "id", true);
			Part voice = song.addPart(i);
			voices.put(voiceID, voice);

			Element partName = getElement(scoreParts[i], "part-name", false);
			if (partName != null)
				voice.setName(partName.getTextContent());
		}

		// parts

		Element[] parts = getElements(docEle, "part", true);
		// Declared outside the part loop, so divisions from an earlier part carry into later parts
		// until those parts set their own.
		int divisions = 0;
		for (int i=0; i<parts.length; i++)
		{
			String voiceID = getAttribute(parts[i], "id", true);
			Part voice = voices.get(voiceID);
			if (voice != null)
			{
			}
			else
			{
				// A part whose id is not declared is tolerated only when exactly one part is
				// declared; it is then mapped onto that part.
				if (voices.size() == 1)
				{
					logger.info("The voice has not ID, as there is only one voice declared, we use it");
					voice = voices.elements().nextElement();
				}
				else
					throw new Exception ("Cannot find the voice with id=" + voiceID + ", it has not be declarated in the <score-part>");
			}

			//Measures

			Element[] measures = getElements(parts[i], "measure", false);
			TimeSignature currentMeter = null;
			KeySignature currentKey = null;
			// absoluteTime is the sum of the event durations read so far, while
			// measuresStartingTime sums the nominal measure lengths from the meter; the two are
			// compared when a new time signature appears.
			long absoluteTime = 0;
			double pendingGraceNoteDuration = 0;
			long measuresStartingTime = 0;
			// The tie starts of the previous note or chord, and those of the current one
			ArrayList<ScoreNote> tieStarted = new ArrayList<>();
			ArrayList<ScoreNote> newTieStarted = new ArrayList<>();
			String lastNoteName = null;
			boolean anacrusis = false;

			for (int im=0; im<measures.length; im++)
			{
				String measureNumber = getAttribute(measures[im], "number", false);
				// A leading X is dropped, so "X3" becomes 3; the rest must be an integer, or
				// parseInt throws.
				if (measureNumber.startsWith("X"))
					measureNumber = measureNumber.substring(1);
				if (measureNumber.equals(""))
				{
					logger.warning("Measure with number empty");
				}
				else
				{
					// A measure with no child nodes at all is only logged: it adds no bar and does
					// not advance time.
					if (measures[im].getChildNodes().getLength() != 0)
					{
						ArrayList<ScoreSoundingElement> measurescorenotes = new ArrayList<>();
						int imeasureNumber = Integer.parseInt(measureNumber);
						Bar measure = null;

						//Attributes

						Element[] attributesArray = getElements(measures[im], "attributes", false);
						if (attributesArray != null)
						{
							for (int ia=0; ia<attributesArray.length; ia++)
							{
								Element attributes = attributesArray[ia];
								Element divisionsElement = getElement(attributes,"divisions", false);
								if (divisionsElement != null)
								{
									int divi = Integer.parseInt(divisionsElement.getTextContent());
									// A divisions value of 0 is ignored, keeping the previous
									// value; if none has been seen yet when an attributes block is
									// read, the import fails.
									if (divi != 0)
										divisions = divi;
								}
								if (divisions == 0)
									throw new Exception("At least a divisions element is required to establish the resolution");

								//Time
								Element time = getElement(attributes, "time", false);
								if (time != null)
								{
									Element beats = getElement(time, "beats", true);
									String beatsStr = beats.getTextContent();

									Element beatType = getElement(time, "beat-type", true);
									String beatTypeStr = beatType.getTextContent();

									if (absoluteTime != measuresStartingTime)
									{
										logger.warning("Absolute time (sum of durations)=" + absoluteTime + " is not the same as the accumulated time using measures duration=" + measuresStartingTime);
									}

									// The meter starts at the nominal measure start, not at the
									// summed durations, even when the two disagree.
									currentMeter = new TimeSignature(measuresStartingTime, Integer.parseInt(beatsStr), Integer.parseInt(beatTypeStr));
								}

								Element key = getElement(attributes, "key", false);
								if (key != null)
								{
									Element fifths = getElement(key, "fifths", true);
									String fifthsStr = fifths.getTextContent();

									String modeStr = null;
									Element mode = getElement(key, "mode", false);
									if (mode == null)
										modeStr = "major";
									else
										modeStr= mode.getTextContent();

									// A missing mode counts as major, and any mode other than
									// "major" becomes "m"; for example, fifths -3 with mode minor
									// gives KeySignature(time, -3, "m").
									int ififths = Integer.parseInt(fifthsStr);
									String cmode;
									if (modeStr != null && !modeStr.equals("major"))	
										cmode = "m";
									else
										cmode = "M";

									// Unlike the meter, the key is placed at the summed-duration
									// time.
									currentKey = new KeySignature(absoluteTime, ififths, cmode);
								}
							}
						}

						// Missing meter or key falls back to 4/4 or C major at time 0, for this
						// and every later measure of the part.
						if (currentMeter == null)
						{
							logger.warning("No meter in MusicXML: " + parsedFile.toString() + ", adding a 4/4");
							currentMeter = new TimeSignature(0, 4, 4);
						}
						if (currentKey == null)
						{
							logger.warning("No key in MusicXML: " + parsedFile.toString() + ", adding a C major");
							currentKey = new KeySignature(0, 0, "M");
						}

						// Key and meter are added for every non-empty measure, even when they have
						// not changed since the previous one.
						song.addKeySignature(currentKey);
						song.addTimeSignature(currentMeter);
						// The bar starts at the current summed time; an anacrusis shift applied
						// later does not move it.
						measure = new Bar(absoluteTime, imeasureNumber);
						song.addBar(measure);

						//Notes

						ArrayList<Element> notesAndHarmonies = getElements(measures[im], NOTE_HARMONY);
						int relativeTime = 0;
						long lastDuration = 0;
						String lastTonality = null;
						ScoreNote lastNote = null;
						// Counts processed elements, used only in the error message below.
						int in = 0;
						ScoreChord lastChord = null;
						for (Element element: notesAndHarmonies)
						{
							Figures figure = null;
							int dots = 0;
							if (element.getNodeName().equals("note"))
							{
								Element notein = element;
								try
								{
									ScoreNote note = null;
									Element chord = getElement(notein, "chord", false);
									if (chord != null)
									{
										// A chord note steps back by the previous duration so it
										// starts with the previous note; if that note moved
										// absoluteTime from 960 to 1440, this one starts at 960
										// again.
										relativeTime -= lastDuration;
										absoluteTime -= lastDuration;
									}
									else
									{
										// A new note or chord: the ties started by the previous one
										// are now pending.
										tieStarted = newTieStarted;
										newTieStarted = new ArrayList<>();
									}

									boolean isGraceNote = false;
									Element grace = getElement(notein, "grace", false);
									double iduration = -1;
									double graceNoteDur = 0;
									if (grace != null)
									{
										isGraceNote = true;
										// An absent or empty attribute gives the default of half a
										// division; otherwise the value is read as a whole number
										// of divisions.
										String timeFollowing = getAttribute(grace,"steal-time-following", true);
										if (timeFollowing==null || timeFollowing.length()==0)
										{
											graceNoteDur= .5;//Default value
											System.out.println("Removing " + graceNoteDur + " of grace note");
										}
										else
										{
											graceNoteDur = new Integer(timeFollowing).intValue();
										}
										// The grace time accumulates until the next regular note
										// subtracts it from its own length.
										pendingGraceNoteDuration += graceNoteDur;
										iduration = graceNoteDur;
										figure = convertTypeToFigure(getElement(notein, "type", true).getTextContent());
									}
									else
									{
										//Duration
										iduration = Double.parseDouble(getElement(notein, "duration", true).getTextContent());
										Element type = getElement(notein, "type", true);
										String typeStr = type.getTextContent();
										figure = convertTypeToFigure(typeStr);

										Element[] vdots = getElements(notein, "dot", false);
										// Dots are counted only for regular notes; grace notes
										// keep 0.
										dots = vdots == null? 0: vdots.length;
									}

									if (getElement(notein,"rest", false) == null)
									{
										//Pitch
										Element pitch = getElement(notein, "pitch", true);
										Element step = getElement(pitch, "step", true);
										String stepStr = step.getTextContent();
										Element octave = getElement(pitch, "octave", true);
										String octaveStr = octave.getTextContent();
										// alter is searched anywhere inside the note, and its
										// integer value selects the accidental.
										Element alter = getElement(notein,"alter", false);
										Accidentals accidentalName = Accidentals.NATURAL;
										if (alter != null)
										{
											String alterStr = alter.getTextContent();
											accidentalName = Accidentals.alterToAccidentals(new Integer(alterStr));
										}
										int ioctave = new Integer(octaveStr).intValue();
										// The step text must match a NoteNames constant exactly,
										// or valueOf throws.
										note = new ScoreNote(voice, absoluteTime, NoteNames.valueOf(stepStr), ioctave, accidentalName, figure, dots);
										note.setGraceNote(isGraceNote);

										// Are notes tied?
										Element[] ties = getElements(notein,"tie", false);
										for (int ities=0; ties != null && ities<ties.length; ities++)
										{
											Element tie = ties[ities];
											String tieType = getAttribute(tie, "type", true);
											
											if (tieType.equals("start"))
											{
												// Recorded in the new list, so only a note that
												// directly follows can match this start.
												newTieStarted.add(note);
											}
											else if (tieType.equals("stop"))
											{
												// A tie stop links to the first pending start with the
												// same name and accidental. The octave is not compared.
												ScoreNote from = null;
												for (ScoreNote started: tieStarted)
												{
													// If D and F-sharp starts are pending, a stop on an
													// F-sharp picks the F-sharp one and removes it, so
													// it cannot be matched twice.
													if (from == null && started.getNoteName() == note.getNoteName() &&
															started.getAccidental() == note.getAccidental())
														from = started;
												}
												if (from == null)
												{
													logger.warning("Note " + note.toString() + " tied to note with different pitch " + tieStarted);
												}
												else
												{
													tieStarted.remove(from);
													note.setTiedFrom(from);
												}
											}											
										}
										// A tie start survives only until the next note or chord. A
										// note without its own start clears it, and so does a
										// rest.
									}
									else
									{
										note = new Rest (voice, absoluteTime, figure, dots);
										// A rest is created at the current time, with no pitch and
										// no ties.
										lastNoteName = null;
									}

									if (chord != null)
									{
										// The first chord note turns the previous element into a
										// ScoreChord that keeps that element's time, part, figure
										// and dots; later chord notes join the same chord.
										if (lastChord != null)
										{
											lastChord.addScoreNote(note);
										}
										else
										{
											ScoreSoundingElement lastsse = measurescorenotes.remove(measurescorenotes.size() - 1);
											if (lastsse instanceof ScoreNote)
											{
												lastChord = new ScoreChord(lastsse.getTime(), lastsse.getPart(), lastsse.getFigure(), lastsse.getDots());
												lastChord.addScoreNote((ScoreNote) lastsse);
												lastChord.addScoreNote(note);
												measurescorenotes.add(lastChord);
											}
											else
											{
												// A chord cannot start from a rest or from an
												// existing chord object, so a chord element after a
												// rest aborts the import.
												throw new ImportException ("The first note of a chord must be a note");
											}
										}									
									}
									else
									{
										// Any non-chord note ends chord grouping; harmony elements
										// do not reset it.
										lastChord = null;
										measurescorenotes.add(note);
									}

									long dur;
									if (isGraceNote)
									{
										// A grace note's float result is truncated toward zero,
										// and any zero is raised to one tick so that time still
										// moves.
										dur = (int)(DEFAULT_RESOLUTION * (float)iduration/ divisions);
										if (dur == 0)
										{
											logger.warning("Grace note with duration = 0, setting the minimum, 1");
											dur = 1;
										}
									}
									else
									{
										// For example, with divisions 2, a quarter (duration 2)
										// after a grace note of 1 division lasts
										// DEFAULT_RESOLUTION minus half of it; the note keeps its
										// start time, so only its length shrinks.
										int pdur = (int)(DEFAULT_RESOLUTION * ((float)pendingGraceNoteDuration/divisions));
										int ndur = (int)(DEFAULT_RESOLUTION * ((float)iduration/divisions));
										dur = ndur-pdur;
										if (dur == 0)
										{
											throw new Exception("duration 0 found");
										}
										// Pending grace time is cleared only by a regular note, so
										// several grace notes in a row add up.
										pendingGraceNoteDuration = 0;
									}

									Element[] lyrics = getElements(notein, "lyric", false);
									if (lyrics != null && lyrics.length > 0)
									{
										for (int il=0; il<lyrics.length; il++)
										{
											Element lyric = lyrics[il];
											// Each lyric must contain a text element; a missing
											// number attribute gives verse 0, and empty text is
											// skipped.
											Element text = getElement(lyric, "text", true);
											if (lyric != null)
											{
												String textStr= text.getTextContent();
												String snumber = getAttribute(lyric, "number", false);
												int number = 0;
												if (snumber!= null && snumber.length() > 0)
												{
													number = new Integer(snumber);
												}
												if (textStr != null && textStr.length() > 0)
												{
													note.addLyric(number, textStr);
												}
											}
										}
									}

									// Time advances by the duration read from the file.
									relativeTime += dur;
									absoluteTime += dur;
									// Kept so that a following chord note can step back by exactly
									// this amount.
									lastDuration = dur;
									lastNote = note;
								}
								catch (Exception e)
								{
									// The failure is reported with the index of the element in the
									// measure and then rethrown, which aborts the whole import.
									System.err.println ("Error reading " + in + "th note or harmony");
									e.printStackTrace();
									throw new Exception (e);
								}
							}
							else if (element.getNodeName().equals("harmony"))
							{
								// A harmony takes the current time and does not advance it; it
								// goes into the song, not into a part.
								Harmony harmony = new Harmony(absoluteTime);
								Element root = getElement(element,"root", false);
								Element function = getElement(element,"function", false);
								if (root != null)
								{
									Element root_step = getElement(root, "root-step", true);
									String root_step_value = root_step.getTextContent();
									// The root step is upper-cased before the NoteNames lookup,
									// and root-alter becomes an accidental.
									PitchClass rootpc = new PitchClass(NoteNames.valueOf(root_step_value.toUpperCase()));
									Element root_alter = getElement(root, "root-alter", false);
									if (root_alter != null)
									{
										rootpc.setAccidental(Accidentals.alterToAccidentals(new Integer(root_alter.getTextContent())));
									}
									harmony.setRoot(rootpc);
								}
								else if (function != null)
								{
									String functionStr = function.getTextContent();
									// Without a root, the function text is stored as a degree
									// string; with neither element the import fails.
									harmony.setDegreeString(functionStr);
								}
								else
								{
										throw new ImportException ("Missing root or function element");
								}
							
								Element kind = getElement(element,"kind", false);
								if (kind != null)
								{
									String kind_value = kind.getTextContent();
									// Kind text such as "major-seventh" becomes the constant
									// MAJOR_SEVENTH; an unknown kind makes valueOf throw.
									harmony.setKind(HarmonyKind.valueOf(kind_value.replace('-', '_').toUpperCase()));
								}
								Element inversion = getElement(element,"inversion", false);
								if (inversion != null)
								{
									String inversion_value = inversion.getTextContent();
									harmony.setInversion(inversion_value);
								}
								Element bass = getElement(element,"bass", false);
								if (bass != null)
								{
									Element bass_step = getElement(bass, "bass-step", true);
									String bass_step_value = bass_step.getTextContent();
									// The bass is read like the root: its step is upper-cased and
									// bass-alter becomes an accidental.
									PitchClass basspc = new PitchClass(NoteNames.valueOf(bass_step_value.toUpperCase()));
									Element bass_alter = getElement(bass, "bass-alter", false);
									if (bass_alter != null)
									{
										String bass_alter_value = bass_alter.getTextContent();
										basspc.setAccidental(Accidentals.alterToAccidentals(new Integer(bass_alter_value)));
									}
									harmony.setBass(basspc);
								}
								song.addHarmony(harmony);
							}
							else
							{
								throw new Exception("Invalid element name: " + element.getNodeName() + ", expected note or harmony");
							}
							in++;
						}

						measuresStartingTime += currentMeter.getMeasureDuration(DEFAULT_RESOLUTION);
						// The offset is the nominal bar length minus the time actually used; for a
						// 4/4 first bar holding one quarter note, it equals three quarters.
						long offset = currentMeter.getMeasureDuration(song.getResolution()) - relativeTime;
						if (offset != 0 )
						{
							// Only the first measure is treated as a pickup: its elements are
							// moved forward so that they end at the bar line.
							if (im == 0)
							{
								// is an anacrusis 
								logger.info("Anacrusis found starting at " + offset); 
								for (ScoreSoundingElement sn: measurescorenotes)
								{
									sn.move(offset);
								}
							}
							else
							{
								logger.warning("The bar in position " + im + " does not sum up the expected duration");
							}
							// In every case the offset realigns the summed time to the nominal bar
							// end, whether the bar is short (positive offset) or overfull
							// (negative offset).
							absoluteTime += offset;
						}

						//add the notes to the voice
						for (ScoreSoundingElement sn: measurescorenotes)
						{
							// Elements reach the voice only after any shift, so the stored times
							// already include the anacrusis offset.
							voice.addScoreSoundingElement(sn);
						}
					}
					else
					{
						logger.info("Empty measure " + measureNumber); 
					}
				}
			}
		}
	}

	private String getAttribute(Element element, String attrName, boolean required) throws ImportException
	{
		String result = element.getAttribute(attrName);
		// Throws only when the lookup yields null and the attribute is required; otherwise the
		// value is returned as is.
		if (result == null && required)
		{
			throw new ImportException ("Missing attribute '" + attrName + "' for element " + element.getNodeName());
		}
		return result;
	}

	private Element[] getElements(Element element, String elementName, boolean required) throws ImportException
	{
		// Matches descendants at any depth, not just direct children.
		NodeList nl = element.getElementsByTagName(elementName);
		// The && is evaluated before the ||, so when not required an empty array is returned
		// instead of throwing.
		if (nl != null && nl.getLength() != 0 || required == false)
		{
			Element[] elements = new Element[nl.getLength()];
			for (int i=0; i<elements.length; i++)
				elements[i] = (Element)nl.item(i);
			return elements;
		}
		throw new ImportException ("There are no elements <" + elementName + ">");
	}

	private Element getElement(Element element, String elementName, boolean required) throws ImportException
	{
		// Searches all descendants, so a match nested anywhere counts and more than one match is
		// an error; if not required and nothing matches, it returns null.
		NodeList nl = element.getElementsByTagName(elementName);
		if (required && (nl == null || nl.getLength() == 0))
			throw new ImportException ("There are no elements <" + elementName + ">");
		if (nl.getLength() > 1)
			throw new ImportException ("There are more than one elements <" + elementName + "> , there are " + nl.getLength());
		return (Element)nl.item(0);	
	}

	/**
	 * Same lookup as getElement, except that several matches only print a warning and the first
	 * one is returned.
	 */
	private Element getElementOmmitLengthError(Element element, String elementName, boolean required) throws ImportException
	{
		NodeList nl = element.getElementsByTagName(elementName);
		if (required && (nl == null || nl.getLength() == 0))
			throw new ImportException ("There are no elements <" + elementName + ">");
		if (nl.getLength() > 1)
			System.err.println ("#Warning: There are more than one elements <" + elementName + "> , there are " + nl.getLength());
		return (Element)nl.item(0);	
	}

	private ArrayList<Element> getElements(Element element, Set<String> elementNames) throws ImportException
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		// Unlike the other helpers, this one looks only at direct children and keeps their
		// document order.
		NodeList nl = element.getChildNodes();
		for (int i=0; i<nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (node instanceof Element && elementNames.contains(node.getNodeName()))
					elements.add((Element)node);
		}
		return elements;
	}

	/**
	 * Maps MusicXML type names to figures; like NOTE_HARMONY, it is filled when an importer is
	 * constructed.
	 */
	static final Hashtable<String, Figures> FIGURES = new Hashtable<String, Figures>();
	{
		FIGURES.put("whole", Figures.WHOLE);
		FIGURES.put("half", Figures.HALF);
		FIGURES.put("quarter", Figures.QUARTER);
		FIGURES.put("eighth", Figures.EIGHTH);
		FIGURES.put("16th", Figures.SIXTEENTH);
		FIGURES.put("32nd", Figures.THIRTY_SECOND);
		FIGURES.put("64th", Figures.SIXTY_FOURTH);
		FIGURES.put("128th", Figures.HUNDRED_TWENTY_EIGHTH);
		FIGURES.put("256th", Figures.TWO_HUNDRED_FIFTY_SIX);
	}

	Figures convertTypeToFigure(String s) throws ImportException
	{
		// Any name not in the table, such as breve, throws ImportException.
		Figures f = FIGURES.get(s);
		if (f == null)
			throw new ImportException("Figure " + s + " not found");
		return f;
	}
}
