import es.ua.dlsi.im2.io.marsden.antlr.marsdenParser;
import es.ua.dlsi.im2.io.marsden.antlr.marsdentomidiLexer;
import es.ua.dlsi.im2.io.marsden.antlr.marsdentomidiParser;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Song;
import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CommonTokenStream;

/**
 * Parses a Marsden note list with both parsers and prints their notes.
 * Run from the project root:
 * java -cp "target/classes:target/lib/*" examples/MarsdenExample.java [examples/mozart.txt]
 */
public class MarsdenExample {
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "examples/mozart.txt";

        // played notes: onset and duration in ticks
        Song played = new marsdentomidiParser(new CommonTokenStream(
                new marsdentomidiLexer(new ANTLRFileStream(file)))).song();
        System.out.println("marsdentomidiParser: " + played.getKeySignatures() + " " + played.getTimeSignatures());
        for (Note n : played.getParts().get(0).getPlayedNotes()) {
            System.out.println("  " + n);
        }

        // score: notes, rests and tied notes, with bars (the same lexer feeds it)
        Song score = new marsdenParser(new CommonTokenStream(
                new marsdentomidiLexer(new ANTLRFileStream(file)))).song();
        Part part = score.getParts().get(0);
        System.out.println("marsdenParser: " + score.getBars().size() + " bars");
        for (ScoreSoundingElement e : part.getScoreSoundingElements()) {
            System.out.println("  " + e);
        }
        for (Note n : part.getPlayedNotes()) {
            System.out.println("  " + n);
        }
    }
}
