/*
 * Command-line driver that runs one named analyzer over a score file and prints the song's notes,
 * then the analysis, to standard output. main creates the Presenter through the constructor and
 * then calls loadFile, analyze, printSong and printAnalysis in that order. Each print step reads
 * Presenter state that the earlier steps filled in.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.io.ImportException;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawNote;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawPart;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawSong;
import es.ua.dlsi.im2.tonalanalysis.presentermodel.RawTonalAnalysisItem;

import java.util.ArrayList;

/**
 * Simple console view controller for testing the ITonalAnalyzer implementations.
 *
 */
public class SimpleConsoleView {
	Presenter presenter;
	public SimpleConsoleView(String analyzerName) throws TonalAnalysisException  {
		presenter = new Presenter(analyzerName);
		
	}
	
	public void loadFile(String xml) throws TonalAnalysisException, ImportException, IMException {
		presenter.loadSong(xml);
	}

	public static final void main(String[] args) {
		// Takes exactly two arguments: an analyzer name accepted by AnalyzerFactory, then the file
		// path.
		if(args.length != 2)
		{
			System.err.println("Use: SimpleConsoleView <analyzer> <XML filename>");
			System.exit(1);
		}
		// A failure at any step prints its stack trace and skips the steps after it; main then
		// returns normally.
		try {
			SimpleConsoleView scv = new SimpleConsoleView(args[0]);
			scv.loadFile(args[1]);
			scv.analyze();
			scv.printSong();
			scv.printAnalysis();
		} catch (TonalAnalysisException e) {
			e.printStackTrace();
		} catch (ImportException e) {
			e.printStackTrace();
		} catch (IMException e) {
			e.printStackTrace();
		}				
	}

	private void printSong() {
		// Reads the converted song held by the Presenter, so loadFile must have run first.
		RawSong song = presenter.getRawSong();
		System.out.println("Song: " + song.getTitle());
		ArrayList<RawPart> parts = song.getParts();
		for (RawPart rawPart : parts) {
			System.out.println("----------");
			ArrayList<RawNote> notes = rawPart.getNotes();
			for (RawNote rawNote: notes) {
				System.out.println("\t" + rawNote);
			}
			System.out.println();
			System.out.println("----------");
		}	
		System.out.println();
	}

	private void printAnalysis() {
		System.out.println("Result of the analysis");
		// Items arrive sorted by onset time; each prints its class name and time, then its text on
		// an indented line.
		ArrayList<RawTonalAnalysisItem> analysisItems = presenter.getTonalAnalysisItems();
		for (RawTonalAnalysisItem rawTonalAnalysisItem: analysisItems) {
			System.out.println(rawTonalAnalysisItem.getType() + "\t" + rawTonalAnalysisItem.getTime());
			System.out.println("\t" + rawTonalAnalysisItem.getContent());
		}
	}

	private void analyze() throws TonalAnalysisException, IMException {
		presenter.analyze();
	}
}
