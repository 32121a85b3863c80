/*
 * Runs harmonic analysis on a MIDI file and turns the result into either a segmentation of timed
 * harmony segments or a text sequence of chord pitches. If onsets were added with addOnset before
 * getSegmentation, the analyzer uses them; with none added, it analyses without onsets. Both entry
 * points catch any exception and return what they have built so far. getSegmentation logs the
 * message and returns a possibly partial or empty segmentation; getChordSeq returns an empty
 * string.
 */
package es.ua.dlsi.im2.tonalanalysis.filters;

import es.ua.dlsi.im2.io.MidiSongImporter;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;
import es.ua.dlsi.im2.tonalanalysis.harmonic.HarmonicAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.harmonic.SegmentLabels;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class OMHarmonicAnalysis extends OMAnalysis {
	ArrayList<Long> onsets = null;
	
	public OMHarmonicAnalysis () {
		description = "Harmonic Analysis";
	}

	private void log(String message)
	{
		// Each call creates the file anew, so only the most recent message is kept.
		try{
			// Create file 
			BufferedWriter out = new BufferedWriter(new FileWriter(new File("/tmp/analysis.txt")));
			out.write(String.valueOf(message));
			out.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	public void addOnset(long onset) {
		if (onsets==null) {
			onsets = new ArrayList<Long>();
		}
		onsets.add(onset);
	}

	public OMSegmentation getSegmentation( String midifile) {
		OMSegmentation seg = new OMHarmonicSegmentation();
		try {		
			MidiSongImporter importer = new MidiSongImporter();			
			Song song = importer.importSong(new File(midifile));
			
			HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
			
			TonalAnalysis analysis = null;
			if (onsets==null) {
				analysis = analyzer.analyze( song);
			} else {
				analysis  = analyzer.analyze( song, onsets);
			}
			// The harmonies go into the song, so that each one lasts until the next.
			analysis.putInSong(song);
			for( Harmony h : analysis.getHarmonies()) {
				OMSegment s = new OMSegment();
				// t1 is the harmony's start; t2 is that start plus the duration the song computes
				// for the harmony.
				s.put("t1", h.getTime());
				s.put("t2", h.getTime() + song.computeHarmonyDuration(  h));
				s.put("segment-data", h.getShortDescription());
				seg.add(s);
			}
		} catch(Exception e) {
			log(e.getMessage());
		}
		return seg;
	}

	public String getChordSeq( String midifile) {
		String result = "";
		try {	
			// song
			MidiSongImporter importer = new MidiSongImporter();			
			Song song = importer.importSong(new File(midifile));
			// analyze
			HarmonicAnalyzer analyzer = new HarmonicAnalyzer();			
			analyzer.analyze( song);

			ArrayList<Segment> segments = analyzer.getSegments();
			for (Segment s : segments) {
				result += "(";
				SegmentLabels labels = (SegmentLabels) s.getDecoration( SegmentLabels.class);
				// Each pitch p of the best label is written as (p + 60) * 100 followed by a space.
				// For example, p = 4 gives 6400, and a segment with pitches 0 and 7 yields (6000
				// 6700 ).
				for (int p: labels.getBestLabel().getPitches()) {
					result += (p + 60) * 100;
					result += " ";
				}
				result += ")";
			}
			return result;
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	public static void main (String[] args) {
		OMHarmonicAnalysis omha = new OMHarmonicAnalysis();
		omha.getSegmentation("/Users/user/Desktop/ejemplo.mid");
	}

}
