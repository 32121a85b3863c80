/*
 * Tests TonalAnalyzer's parts and its graph analysis. pc and chord build spelled pitch classes and
 * chords whose first note is the root. analyze writes a score with TestScores, imports it and
 * stores the result in the analysis field, while the analyzer keeps its graph and end nodes for
 * later checks. The tests cover key-scale membership by direction, degrees and tonal functions,
 * and harmony change between graph nodes. They also cover melodic note kinds, conflict flags and
 * the least-cost path.
 */
package es.ua.dlsi.im2.tonalanalysis.academic;

import static es.ua.dlsi.im2.model.ChordType.*;
import static es.ua.dlsi.im2.model.ScaleDirection.*;
import static es.ua.dlsi.im2.model.TonalFunction.*;
import static org.junit.Assert.*;

import es.ua.dlsi.im2.TestScores;
import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.*;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

import java.util.*;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.DijkstraShortestPath;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class TonalAnalyzerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static PitchClass pc(String s) throws IMException {
		// The first character is the letter; the rest of the string is passed to
		// accidentalFromName.
		PitchClass p = new PitchClass(NoteNames.valueOf(s.substring(0, 1)));
		p.setAccidental(Accidentals.accidentalFromName(s.substring(1)));
		return p;
	}

	static TonalAnalysisChord chord(ChordType type, String... notes) throws IMException {
		ArrayList<PitchClass> pcs = new ArrayList<>();
		for (String n : notes) {
			pcs.add(pc(n));
		}
		// The first note given is always the root.
		return new TonalAnalysisChord(pcs.get(0), type, pcs);
	}

	TonalAnalyzer analyzer = new TonalAnalyzer();
	TonalAnalysis analysis;

	/**
	 * One analyzer serves every call, and each call replaces analysis.
	 */
	Song analyze(int beats, String... parts) throws Exception {
		Song song = new MusicXMLWithHarmonyImporter().importSong(TestScores.write(tmp.getRoot(), 0, beats, null, parts));
		analysis = analyzer.analyze(song);
		return song;
	}

	/** For each pitch class, whether the key holds it in that direction: y or n */
	static String fits(KeySignature k, ScaleDirection d, String pcs) throws IMException {
		String s = "";
		for (String p : pcs.split(" ")) {
			// One letter per name, in the order the names are given.
			s += k.noteBelongsToKeyScale(d, pc(p)) ? "y" : "n";
		}
		return s;
	}

	@Test
	public void keyScalesBySpellingModeAndDirection() throws Exception {
		// The second argument counts sharps: 1 gives G major, where D is degree 5, and 3 with "m"
		// gives F# minor, whose raised 7th is E#.
		KeySignature c = new KeySignature(0, 0, "M"), a = new KeySignature(0, 0, "m");
		assertEquals("yynn", fits(c, ANY, "F B F# E#"));
		// the minor takes the raised 6th and 7th going up, the natural ones going down, both with ANY
		assertEquals("yynn", fits(a, ASCENDING, "G# F# G F"));
		assertEquals("nnyy", fits(a, DESCENDING, "G# F# G F"));
		assertEquals("yyyynn", fits(a, ANY, "G# F# G F C# Ab"));
		assertEquals("yn", fits(new KeySignature(0, 3, "m"), ASCENDING, "E# F"));
		// A null pitch class counts as belonging to the scale.
		assertTrue(c.noteBelongsToKeyScale(ANY, null));
	}

	@Test
	public void degreeAndTonalFunctions() throws Exception {
		TonalAnalyzer t = analyzer;
		KeySignature c = new KeySignature(0, 0, "M"), a = new KeySignature(0, 0, "m");
		assertEquals(5, t.computeDegree(chord(MAJOR, "D", "F#"), new KeySignature(0, 1, "M")));
		// The degree follows the letter: B is the seventh letter from C, whatever its accidental.
		assertEquals(7, t.computeDegree(chord(MAJOR, "Bb", "D"), c));
		assertEquals(EnumSet.of(DOMINANT), t.computePossibleTonalFunctions(chord(MAJ7MIN, "G", "B"), c, 5));
		assertEquals(EnumSet.of(TONIC, DOMINANT), t.computePossibleTonalFunctions(chord(MAJOR, "G", "B"), c, 5));
		assertTrue(t.computePossibleTonalFunctions(chord(MINOR, "C", "Eb"), c, 1).isEmpty());
		assertEquals(EnumSet.of(TONIC), t.computePossibleTonalFunctions(chord(MINOR, "A", "C"), a, 1));
		assertEquals(EnumSet.of(SUBDOMINANT, DOMINANT), t.computePossibleTonalFunctions(chord(DIM7DIM, "G#", "B"), a, 7));
		try {
			// Degree 8 is outside the scale and raises TonalAnalysisException.
			t.computePossibleTonalFunctions(chord(MAJOR, "C", "E"), c, 8);
			fail();
		} catch (TonalAnalysisException e) {
		}
	}

	@Test
	public void harmonyChangesWithKeyChordTypeOrFunction() throws Exception {
		GraphNode i = node(0, MAJOR, TONIC, "C", "E", "G");
		// Leaving G out of the notes is no change while key, type and function match.
		assertFalse(i.isHarmomyChange(node(0, MAJOR, TONIC, "C", "E")));
		assertTrue(i.isHarmomyChange(node(0, MAJOR, DOMINANT, "C", "E")));
		assertTrue(i.isHarmomyChange(node(0, MAJ7MAJ, TONIC, "C", "E")));
		assertTrue(i.isHarmomyChange(node(1, MAJOR, TONIC, "C", "E")));
		// A node with no key or chord differs from any chord node.
		assertTrue(i.isHarmomyChange(new GraphNode(0, 0, null, null, null, 0, null, null)));
	}

	GraphNode node(int fifths, ChordType type, TonalFunction f, String... notes) throws Exception {
		// Layer 1, index 0, a major key with the given sharps, and degree 1.
		return new GraphNode(1, 0, null, new KeySignature(0, fifths, "M"), chord(type, notes), 1, f, null);
	}

	/** The kind of every note of the first part, in order */
	String kinds(Song song) {
		String s = "";
		for (ScoreSoundingElement e : song.getParts().get(0).getScoreSoundingElements()) {
			// getMelodicAnalysis is static and reads each note, so it needs analyze to have run
			// first.
			s += TonalAnalyzer.getMelodicAnalysis((ScoreNote) e).getKind().getAbbreviation() + " ";
		}
		return s.trim();
	}

	@Test
	public void melodicAnalysisKinds() throws Exception {
		// passing tone; neighbour tone on a weaker beat; anticipation of the next note; a rest
		assertEquals("h p h h n an h h", kinds(analyze(4, "C5:q D5:q E5:h|C5:h B4:q C5:q|C5:h r:h")));
		// a repeated note on the downbeat resolving by step: appoggiatura, or suspension when tied
		assertEquals("h an an ap h h an s an h",
				kinds(analyze(4, "E5:h D5:q D5:q|D5:q C5:q E5:q D5:q~|~D5:q C5:q C5:h")));
	}

	@Test
	public void nodesConflictWhereTheChordLeavesOutAHarmonicNote() throws Exception {
		// A C major chord held for a whole bar across four parts.
		analyze(4, "C5:w", "G4:w", "E4:w", "C3:w");
		int conflicts = 0;
		for (GraphNode n : analyzer.graph.vertexSet()) {
			if (n.getChord() != null) {
				boolean all = n.getChord().getNotes().containsAll(Arrays.asList(pc("C"), pc("E"), pc("G")));
				// The conflict flag is set exactly when a node's chord lacks C, E or G.
				assertEquals(n.toString(), !all, n.harmonicVsMelodicConflict);
				conflicts += all ? 0 : 1;
			}
		}
		// At least one node must lack a chord note, so the check above is not vacuous.
		assertTrue(conflicts > 0);
	}

	@Test(timeout = 30000)
	public void analysisKeepsTheLeastCostPathOfEighthNoteChords() throws Exception {
		// V7 I in eighths: the harmonic rhythm is half a quarter
		analyze(1, "F4:e E4:e", "B3:e C4:e", "G3:e C3:e");
		GraphPath<GraphNode, GraphEdge> best = analyzer.getBestPath();
		// The stored best path must cost the same as Dijkstra's shortest path between the two end
		// nodes.
		assertEquals(new DijkstraShortestPath<>(analyzer.graph, analyzer.first, analyzer.last).getPathLength(),
				best.getWeight(), 0);
		// Edge 0 leaves the first node, so edge 1 is the step from V7 into I.
		assertEquals(TonalAnalysisWeights.SCORE_D_V_MAJOR_PERFECT_7TH_MINOR_TO_I, best.getEdgeList().get(1).getRule());
		String harmonies = "";
		for (Harmony h : analysis.getHarmonies()) {
			harmonies += h.getShortDescription() + "@" + h.getTime() + " ";
		}
		// G7 at 0, and Cmaj one eighth later at 240.
		assertEquals("G7@0 Cmaj@240 ", harmonies);
		assertEquals("[C major]", analysis.getKeyChanges().toString());
	}
}
