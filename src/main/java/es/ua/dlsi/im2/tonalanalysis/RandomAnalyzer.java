/*
 * Builds a random TonalAnalysis for testing, one bar at a time. Each bar may get a key signature
 * at its start, and always gets one or more harmonies that have only a root, spaced by a random
 * beat step. Parameters passed to put are ignored, and the results change from one call to the
 * next.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

public class RandomAnalyzer implements ITonalAnalyzer {
	@Override
	public TonalAnalysis analyze(Song song) throws TonalAnalysisException, IMException {
		TonalAnalysis analysis = new TonalAnalysis();
		for(Bar bar: song.getBars()){
			double ksrand = Math.random();

			// Generates key signatures randomly with low probability (less
			// than 30%).

			if (ksrand < 0.3) {
				// The fifths value is drawn uniformly from 0 to 7 inclusive.
				int ififths = (int) (Math.random() * 8);
				double modeRand = Math.random();
				String mode;
				if (modeRand < 0.5) {
					mode = "M";
				} else {
					mode = "m";
				}

				KeySignature ks = new KeySignature(bar.getTime(), ififths, mode);
				analysis.addKeySignature(ks);
			}

			// Generate harmonies at a random harmonic rhythmic pulsation

			TimeSignature ts = song.getTimeSignatureAtBar(bar);
			int n = ts.getNumerator();
			// The step is drawn from 0 to n-1, and zero becomes n so the loop still moves forward,
			// which leaves a single harmony on beat 0. For example, with n=4 and a step of 2,
			// harmonies fall on beats 0 and 2.
			int offset = (int) (Math.random() * n);
			if (offset == 0) {
				offset = n;

			}
			for (int beat = 0; beat < n; beat += offset) {
				// With a measure duration of 960 and n=4, beat 2 gives an onset 480 after the bar
				// start.
				long onset = bar.getTime() + (beat * ts.getMeasureDuration(song.getResolution()) / n);
				Harmony h = generateRandomHarmony(onset);
				analysis.addHarmony(h);
			}
		}
		return analysis;
	}

	private Harmony generateRandomHarmony(long onset) {
		Harmony h = new Harmony(onset);
		// The root is picked uniformly from PitchClass.OCTAVE_SHARPS, and no chord type is set.
		PitchClass pc = PitchClass.OCTAVE_SHARPS[(int) (Math.random() * PitchClass.OCTAVE_SHARPS.length)];
		h.setRoot(pc);
		return h;
	}

	@Override
	public void put(String key, Object value) {
		// this randomized analyzer ignores the parameters
		
	}

	@Override
	public Object get(String key) {
		// this randomized analyzer does not store keys, always returns null
		return null;
	}

}
