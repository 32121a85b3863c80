import es.ua.dlsi.im2.tonalanalysis.filters.OMHarmonicAnalysis;
import es.ua.dlsi.im2.tonalanalysis.filters.OMSegment;
import es.ua.dlsi.im2.tonalanalysis.filters.OMSegmentation;

/**
 * What OpenMusic does with the harmonic analysis filter: segments a MIDI file and prints each
 * segment (onset, end, chord), then the chord sequence. Run from the project root:
 * java -cp "target/classes:target/lib/*" examples/OMExample.java [file.mid]
 */
public class OMExample {
	public static void main(String[] args) {
		String midi = args.length > 0 ? args[0] : "testData/harmonic/ejemplo.mid";
		OMHarmonicAnalysis filter = new OMHarmonicAnalysis();
		OMSegmentation segmentation = filter.getSegmentation(midi);
		while (segmentation.hasNext()) {
			OMSegment s = segmentation.next();
			System.out.println(s.get("t1") + "\t" + s.get("t2") + "\t" + s.get("segment-data"));
		}
		System.out.println(filter.getChordSeq(midi));
	}
}
