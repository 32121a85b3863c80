package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.io.ImportException;
import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimedElement;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawNote;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawPart;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawSong;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawTonalAnalysisItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Main presenter class. It stores the Song model and provides the view with 
 * the data it needs to show using a dedicated presenter model.
 *
 */
public class Presenter {
	Song song; // Model
	ITonalAnalyzer analyzer;
	private TonalAnalysis analysis;
	/**
	 * Throws if the analyzer name is unknown, so a Presenter always has an analyzer.
	 */
	public Presenter(String analyzerName) throws TonalAnalysisException {
		analyzer = AnalyzerFactory.create(analyzerName);
	}

	RawSong rawSong;
	
	public void loadSong(String fileName) throws TonalAnalysisException, ImportException {
		MusicXMLWithHarmonyImporter importer = new MusicXMLWithHarmonyImporter();
		File file = new File(fileName);
		// Checked here so that a missing file reports its absolute path before the importer is
		// run.
		if (!file.exists())			
		{
			throw new TonalAnalysisException("File " + file.getAbsolutePath() + " does not exist");
		}

		song = importer.importSong(file);
		rawSong = convert(song); // Convert to the data format the view needs
	}

	public final RawSong getRawSong() {
		return rawSong;
	}

	/**
	 * Notes are copied in the iteration order of each part's played-note TreeSet, so each RawPart
	 * keeps that order.
	 */
	private RawSong convert(Song song) {
		RawSong raw = new RawSong();
		raw.setTitle(song.getTitle());
		ArrayList<Part> parts = song.getParts();
		for (Part part : parts) {
			RawPart rp = raw.addPart();
			TreeSet<Note> notes = part.getPlayedNotes();
			for (Note note: notes) {
				RawNote rn = new RawNote(note.getTime(), note.getMidiPitch(), note.getDuration());
				rp.addNote(rn);				
			}			
		}
		return raw;
	}

	/**
	 * Analyze a song. 
	 * @throws IMException 
	 * @throws TonalAnalysisException 
	 */
	public void analyze() throws TonalAnalysisException, IMException  {
		// Call after loadSong. Each call replaces the previous analysis.
		analysis = analyzer.analyze(song);		
	}

	/**
	 * Gets a warped list of all tonal analysis items: key changes, harmonies. The result is sorted by onset time.
	 * @return An array list of tonal analysis items
	 */
	public ArrayList<RawTonalAnalysisItem> getTonalAnalysisItems() {
		// Call after analyze, because analysis stays null until then.
		ArrayList<TimedElement> elements = new ArrayList<TimedElement>();
		elements.addAll(analysis.getKeyChanges());
		elements.addAll(analysis.getHarmonies());
		Comparator<TimedElement> comparator = new Comparator<TimedElement>()
		{

			@Override
			public int compare(TimedElement e1, TimedElement e2) {
				long diff = e1.getTime() - e2.getTime();
				if(diff == 0)
				{
					// elements with the same onset time are ordered by their hash codes
					return e1.hashCode() - e2.hashCode();
				}
				return (int) (diff);
			}
			
		};
		Collections.sort(elements, comparator);
		ArrayList<RawTonalAnalysisItem> result = new ArrayList<RawTonalAnalysisItem>();
		
		// Warp the Java objects (harmonies and key signatures) with a RawTonalAnalysisItem
		for(TimedElement timedElement: elements) {
			// The type is the fully qualified class name, which lets the view tell key signatures
			// from harmonies.
			RawTonalAnalysisItem r = new RawTonalAnalysisItem(timedElement.getTime(), timedElement.getClass().getName(), timedElement.toString());
			result.add(r);
		}
 		return result;
	}	
}
