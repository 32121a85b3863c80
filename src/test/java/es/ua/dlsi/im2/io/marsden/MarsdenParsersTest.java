/*
 * Tests two ANTLR parsers that read the same Marsden note-list text through one lexer.
 * marsdentomidiParser builds played notes with tick onsets and durations, while marsdenParser
 * builds a score of figures, ties and bars. The played and score helpers wrap a char stream in
 * lexer, token stream and parser, then call song(). The notes helper flattens the single part's
 * played notes into strings, so the two parsers can be compared directly. The tests read an
 * example file relative to the working directory, or short inline texts that begin with HEAD.
 */
package es.ua.dlsi.im2.io.marsden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.ua.dlsi.im2.io.marsden.antlr.marsdenParser;
import es.ua.dlsi.im2.io.marsden.antlr.marsdentomidiLexer;
import es.ua.dlsi.im2.io.marsden.antlr.marsdentomidiParser;
import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.Figures;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.junit.Test;

/** The two parsers of Marsden note lists, both fed by marsdentomidiLexer. */
public class MarsdenParsersTest {

    /**
     * Title, tonic C and metre 2/4; at 480 ticks per beat a 2/4 bar spans 960 ticks.
     */
    private static final String HEAD = "Mozart, test\ntonic: C\nmetre: 2/4\n";

    /**
     * Each call builds a fresh lexer and parser over the stream it is given; the tests open a new
     * stream for every parse.
     */
    private static Song played(CharStream in) throws Exception {
        return new marsdentomidiParser(new CommonTokenStream(new marsdentomidiLexer(in))).song();
    }

    /**
     * The same pipeline and lexer as played, ending in marsdenParser instead.
     */
    private static Song score(CharStream in) throws Exception {
        return new marsdenParser(new CommonTokenStream(new marsdentomidiLexer(in))).song();
    }

    /** "time:midiPitch:duration" of each played note, or "time:midiPitch" without durations. */
    private static List<String> notes(Song song, boolean withDuration) {
        // Fails unless there is exactly one part, so part 0 holds every note compared.
        assertEquals(1, song.getParts().size());
        List<String> r = new ArrayList<>();
        for (Note n : song.getParts().get(0).getPlayedNotes()) {
            // For example, a one-beat C4 at tick 0 gives "0:60:480" with durations and "0:60"
            // without.
            r.add(n.getTime() + ":" + n.getMidiPitch() + (withDuration ? ":" + n.getDuration() : ""));
        }
        return r;
    }

    private static void assertHeader(Song song, String tonic, int num, int den) {
        // first() is the only key, since the next line asserts the count; the tonic is compared
        // through toString, so "Bb" checks the spelling and not just the pitch.
        KeySignature ks = song.getKeySignatures().first();
        assertEquals(1, song.getKeySignatures().size());
        assertEquals(0, ks.getTime());
        assertEquals(tonic, ks.getPitchClass().toString());
        assertEquals(Mode.MAJOR, ks.getMode());
        TimeSignature ts = song.getTimeSignatures().first();
        // Numerator and denominator are joined into one string, so a failure shows both.
        assertEquals(num + "/" + den, ts.getNumerator() + "/" + ts.getDenominator());
    }

    @Test
    public void marsdentomidiParserReadsTheExample() throws Exception {
        // The relative path requires the tests to run from the directory that holds examples/.
        Song song = played(new ANTLRFileStream("examples/mozart.txt"));
        assertTrue(song.getTitle().startsWith("Mozart, minuet sketch"));
        assertHeader(song, "C", 3, 4);
        assertEquals(480, song.getResolution());
        // the '|' of lines 2 and 5 lengthen the C4 of the first column
        assertEquals(Arrays.asList("0:60:960", "0:64:480", "0:67:480", "480:65:480", "480:69:480",
                "960:59:480", "960:62:480", "960:67:480", "1440:58:960", "1440:60:1440", "2400:64:480",
                "2400:67:480"), notes(song, true));
    }

    @Test
    public void marsdenParserReadsTheExample() throws Exception {
        Song song = score(new ANTLRFileStream("examples/mozart.txt"));
        assertTrue(song.getTitle().startsWith("Mozart, minuet sketch"));
        assertHeader(song, "C", 3, 4);
        Part part = song.getParts().get(0);
        // 12 pitches, 1 rest and 2 tied notes that continue earlier ones
        List<ScoreSoundingElement> els = part.getScoreSoundingElementsAsVector();
        assertEquals(15, els.size());
        int rests = 0, ties = 0;
        for (ScoreSoundingElement e : els) {
            ScoreNote sn = (ScoreNote) e;
            // Only the elements at tick 1440, which include the rest, are halves; every other
            // element is a quarter.
            assertEquals(e.getTime() == 1440 ? Figures.HALF : Figures.QUARTER, e.getFigure());
            if (sn.isRest()) {
                rests++;
                assertEquals(1440, e.getTime());
            }
            if (sn.getTiedFrom() != null) {
                ties++;
                ScoreNote from = sn.getTiedFrom();
                // getDuration(480) turns the earlier note's figure into ticks, so a tie must start
                // exactly where that note ends.
                assertEquals(from.getTime() + from.getDuration(480), sn.getTime());
                assertEquals(from.getPitchClass(), sn.getPitchClass());
            }
        }
        assertEquals(1, rests);
        assertEquals(2, ties);
        // 2880 ticks of 3/4 at 480: bars at 0 and 1440
        List<Bar> bars = song.getBarsAsArray();
        assertEquals(2, bars.size());
        // Three 480-tick beats make a 1440-tick bar of 3/4.
        assertEquals(1440, bars.get(1).getTime());
        // same onsets and pitches as the played-note parser; tied notes are not played again
        assertEquals(notes(played(new ANTLRFileStream("examples/mozart.txt")), false), notes(song, false));
        // The last played note starts at 2400 and lasts 480, ending the second bar at 2880.
        assertEquals(2880, song.getSongDuration());
    }

    @Test
    public void continuationsAcrossLines() throws Exception {
        // played notes: '|' goes by column (a rest keeps its column) and keeps extending the note
        Song p = played(new ANTLRStringStream(HEAD + "1 C4 E4\n1 . |\n0.5 D4 |\n"));
        assertEquals(Arrays.asList("0:60:480", "0:64:1200", "960:62:240"), notes(p, true));

        // score: a chain of tied notes with their own figures, played as one note
        Song s = score(new ANTLRStringStream(HEAD + "1 C4\n0.5 |\n1.5 |\n"));
        List<ScoreSoundingElement> els = s.getParts().get(0).getScoreSoundingElementsAsVector();
        assertEquals(3, els.size());
        ScoreNote a = (ScoreNote) els.get(0), b = (ScoreNote) els.get(1), c = (ScoreNote) els.get(2);
        assertNull(a.getTiedFrom());
        assertSame(a, b.getTiedFrom());
        assertSame(b, c.getTiedFrom());
        assertEquals("480 EIGHTH 0", b.getTime() + " " + b.getFigure() + " " + b.getDots());
        assertEquals("720 QUARTER 1", c.getTime() + " " + c.getFigure() + " " + c.getDots());
        assertEquals("C4", c.getPitchClass().toString() + c.getOctave());
        // The chain plays as one note of 480 + 240 + 720 = 1440 ticks.
        assertEquals(Arrays.asList("0:60:1440"), notes(s, true));
        // 1440 ticks over 960-tick bars of 2/4 reach into a second bar.
        assertEquals(2, s.getBars().size());
    }

    @Test
    public void accidentalsInTonicAndPitches() throws Exception {
        String text = "Mozart\ntonic: Bb\nmetre: 2/4\n1 F#4 Bb3 Cb4\n";
        Song p = played(new ANTLRStringStream(text));
        assertHeader(p, "Bb", 2, 4);
        // The played notes come in pitch order: Bb3 is 58, Cb4 is 59 (a semitone below C4, sharing
        // its octave number) and F#4 is 66.
        assertEquals(Arrays.asList("0:58:480", "0:59:480", "0:66:480"), notes(p, true));

        Song s = score(new ANTLRStringStream(text));
        assertHeader(s, "Bb", 2, 4);
        List<String> spelled = new ArrayList<>();
        // The score keeps each written spelling, so Cb4 stays a flat C rather than becoming B3.
        for (ScoreSoundingElement e : s.getParts().get(0).getScoreSoundingElements()) {
            ScoreNote sn = (ScoreNote) e;
            spelled.add(sn.getNoteName() + "" + sn.getOctave() + sn.getAccidental());
        }
        assertEquals(Arrays.asList("B3FLAT", "C4FLAT", "F4SHARP"), spelled);
        assertEquals(notes(p, true), notes(s, true));
    }

    /**
     * fail throws AssertionError, which is not a RuntimeException, so a successful parse escapes
     * the catch and fails the test.
     */
    private static void assertAborts(boolean scoreParser, String text) throws Exception {
        try {
            Song song = scoreParser ? score(new ANTLRStringStream(text)) : played(new ANTLRStringStream(text));
            fail("parsed " + text + " into " + song);
        } catch (RuntimeException e) {
            // the parsers' emitErrorMessage, not a recovery or a stray NumberFormatException
            assertEquals(RuntimeException.class, e.getClass());
        }
    }

    @Test
    public void syntaxErrorsAbortTheParse() throws Exception {
        // Each malformed text is fed to both parsers.
        for (boolean scoreParser : new boolean[] {false, true}) {
            assertAborts(scoreParser, HEAD + "1 C4 E\n");        // pitch without octave
            assertAborts(scoreParser, "Mozart\ntonic C\nmetre: 2/4\n1 C4\n"); // missing ':'
            assertAborts(scoreParser, HEAD + "1 C4\n1\n");       // empty segment
        }
        // a duration that no figure writes is turned into a syntax error by marsdenParser only
        assertAborts(true, HEAD + "0.3 C4\n");
        // The played-note parser accepts 0.3 of a beat as 0.3 × 480 = 144 ticks.
        assertEquals(Arrays.asList("0:60:144"), notes(played(new ANTLRStringStream(HEAD + "0.3 C4\n")), true));
    }
}
