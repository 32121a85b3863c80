package es.ua.dlsi.im2.io.marsden.antlr;

import es.ua.dlsi.im2.model.Accidentals;
import es.ua.dlsi.im2.model.Figure;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.NoteNames;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.ScientificPitch;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

import java.util.ArrayList;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

@SuppressWarnings("unused")
public class marsdentomidiParser extends Parser {
    /**
     * Indexed by token type. The literal tokens 10 to 15 are '.', '|', 'tonic', ':', 'metre' and
     * '/', which is why the rules match by these numbers.
     */
    public static final String[] tokenNames = new String[] {"<invalid>", "<EOR>", "<DOWN>", "<UP>", "TITLE", "NEWLINE", "FLOAT", "NOTENAME", "ACCIDENTAL", "WS", "'.'", "'|'", "'tonic'", "':'", "'metre'", "'/'"};
    public static final int EOF = -1;
    public static final int T__10 = 10;
    public static final int T__11 = 11;
    public static final int T__12 = 12;
    public static final int T__13 = 13;
    public static final int T__14 = 14;
    public static final int T__15 = 15;
    public static final int TITLE = 4;
    public static final int NEWLINE = 5;
    public static final int FLOAT = 6;
    public static final int NOTENAME = 7;
    public static final int ACCIDENTAL = 8;
    public static final int WS = 9;

    public marsdentomidiParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    public marsdentomidiParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
         
    }
        

    public String[] getTokenNames() { return marsdentomidiParser.tokenNames; }
    public String getGrammarFileName() { return "/Users/builder/cmg/investigacion/software/imjava/imcore2/grammars/marsdentomidi.g"; }


    /**
     * Reporting an error prints it and then throws, so the first reported syntax error aborts the
     * whole parse with a RuntimeException instead of letting the parser recover and continue.
     */
    public void emitErrorMessage(String msg) {
        System.err.println(msg);
        throw new RuntimeException(msg);
    }


    Song song;
    Part part;

    // $ANTLR start "song"
    // song returns [Song value] : TITLE tonic NEWLINE metre NEWLINE ( segment )+ ;
    public final Song song() throws RecognitionException {
        Song value = null;


        Token TITLE1=null;
        PitchClass tonic2 =null;

        TimeSignature metre3 =null;



          // Each call starts a fresh song with a single part, restarts time at zero and forgets the
          // previous line. Segments write into these fields rather than returning values.
          song = new Song();
          part = song.addPart();
          time = 0;
          last = new ArrayList<Note>();

        try {
            {
            TITLE1=(Token)match(input,TITLE,FOLLOW_TITLE_in_song64); 
            song.setTitle(TITLE1!=null?TITLE1.getText():null);

            pushFollow(FOLLOW_tonic_in_song69);
            tonic2=tonic();

            // Pops the follow set pushed before the sub-rule call. Every pushFollow needs this
            // matching decrement, or the follow stack drifts.
            state._fsp--;


            PitchClass pc = tonic2;
                // Only a tonic is given, so the key is always recorded as major, placed at 0.
                KeySignature ks = new KeySignature(0, pc, Mode.MAJOR);
                song.addKeySignature(ks);

            match(input,NEWLINE,FOLLOW_NEWLINE_in_song73); 
            pushFollow(FOLLOW_metre_in_song76);
            metre3=metre();

            state._fsp--;


               song.addTimeSignature(metre3);

            match(input,NEWLINE,FOLLOW_NEWLINE_in_song80); 



                int cnt3=0;
                loop3:
                do {
                    int alt3=2;
                    int LA3_0 = input.LA(1);

                    // A segment always begins with its duration number, so a FLOAT lookahead is
                    // enough to choose another segment. With none at all, an EarlyExitException is
                    // thrown, because at least one is required.
                    if ( (LA3_0==FLOAT) ) {
                        alt3=1;
                    }


                    switch (alt3) {
                	case 1 :
                	    {
                	    pushFollow(FOLLOW_segment_in_song84);
                	    segment();

                	    state._fsp--;



                	    }
                	    break;

                	default :
                	    if ( cnt3 >= 1 ) break loop3;
                                EarlyExitException eee =
                                    new EarlyExitException(1, input);
                                throw eee;
                        }
                        cnt3++;
                } while (true);



            // The song is returned only after all segments parse. Any failure propagates as an
            // exception instead of a partial song.
            value = song;

            }

        }
        catch (RecognitionException re) {

                // With emitErrorMessage throwing, reportError normally does not return, and the
                // rethrow is reached only when error reporting is suppressed.
                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "song"



    ArrayList<Note> last = new ArrayList<Note>();
    long time;

    // $ANTLR start "segment"
    // segment : FLOAT ( scientificPitch | rest | continuation )+ NEWLINE ;
    public final void segment() throws RecognitionException {
        Token FLOAT4=null;
        ScientificPitch scientificPitch5 =null;



          Figure figure = null;
          int index = -1;
          double duration;
          ArrayList<Note> current = new ArrayList<Note>();


        try {
            {
            FLOAT4=(Token)match(input,FLOAT,FOLLOW_FLOAT_in_segment110); 
            // The duration may be fractional, unlike the integer fields that share the FLOAT
            // token.
            duration = new Double(FLOAT4!=null?FLOAT4.getText():null);

               // The line's duration is scaled by the song resolution and truncated toward zero.
               // With a resolution of 480, a duration of 0.5 gives 240, and 0.3 gives 144.
               long dur = (int) (song.getResolution() * duration);

            // ( scientificPitch | rest | continuation )+
            int cnt4=0;
            loop4:
            do {
                // Any token other than a note name, '.' or '|' leaves alt4 at 4 and ends the
                // line's entries. An empty line with no entries raises EarlyExitException.
                int alt4=4;
                switch ( input.LA(1) ) {
                case NOTENAME:
                    {
                    alt4=1;
                    }
                    break;
                case 10:
                    {
                    alt4=2;
                    }
                    break;
                case 11:
                    {
                    alt4=3;
                    }
                    break;

                }

                switch (alt4) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_scientificPitch_in_segment117);
            	    scientificPitch5=scientificPitch();

            	    state._fsp--;

            	     
            	               index++;
            	               ScientificPitch sc = scientificPitch5;
            	               int midipitch = sc.computeMidiPitch();

            	               // Each note starts at the line's onset time and lasts the whole
            	               // line unless a later continuation extends it.
            	               Note note = new Note(part, time, midipitch, dur);
            	               part.addNote(note);
            	               current.add(note);

            	    }
            	    break;
            	case 2 :
            	    {
            	    pushFollow(FOLLOW_rest_in_segment125);
            	    rest();

            	    state._fsp--;

            	     
            	                index++;
            	                // A rest stores null as a placeholder so that later columns keep
            	                // their positions for ties on the next line.
            	                current.add(null);

            	    }
            	    break;
            	case 3 :
            	    {
            	    pushFollow(FOLLOW_continuation_in_segment134);
            	    continuation();

            	    state._fsp--;

            	     
            	                // A continuation ties to the note in the same column of the
            	                // previous line, so index must advance for every entry, rests
            	                // included, to keep columns aligned.
            	                index++;
            	                // A continuation wider than the previous line, or under a rest, is
            	                // rejected. On the first line last is empty, so any '|' there fails.
            	                if(index >= last.size() || last.get(index) == null) {
            	                   System.err.println("Cannot tie to non existent note");
            	                   throw new RecognitionException();
            	                }
            	                Note prev = last.get(index);
            	                // The tied note is lengthened rather than a new note added. A note
            	                // lasting 240 on one line and continued on a line of 120 becomes a
            	                // single note of 360.
            	                prev.extend(dur);
            	                // Re-adding the same note lets a further '|' on the next line keep
            	                // extending it.
            	                current.add(prev);

            	    }
            	    break;

            	default :
            	    if ( cnt4 >= 1 ) break loop4;
                        EarlyExitException eee =
                            new EarlyExitException(2, input);
                        throw eee;
                }
                cnt4++;
            } while (true);


            match(input,NEWLINE,FOLLOW_NEWLINE_in_segment144); 

               // Time advances only once the whole line is read, so every note on a line shares
               // the same onset, and last is replaced only after the closing NEWLINE has matched.
               time += dur;
               last = current;

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return ;
    }
    // $ANTLR end "segment"


    // $ANTLR start "scientificPitch"
    // scientificPitch returns [ScientificPitch value] : pitchclass FLOAT ;
    public final ScientificPitch scientificPitch() throws RecognitionException {
        ScientificPitch value = null;


        Token FLOAT6=null;
        PitchClass pitchclass7 =null;


        try {
            {
            pushFollow(FOLLOW_pitchclass_in_scientificPitch162);
            pitchclass7=pitchclass();

            state._fsp--;


            FLOAT6=(Token)match(input,FLOAT,FOLLOW_FLOAT_in_scientificPitch164); 
            // The octave shares the FLOAT token but is parsed as an integer, so text with a
            // decimal point throws NumberFormatException rather than a RecognitionException.
            value = new ScientificPitch(pitchclass7, new Integer(FLOAT6!=null?FLOAT6.getText():null) );

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "scientificPitch"


    // $ANTLR start "rest"
    // rest : '.' ;
    public final void rest() throws RecognitionException {
        try {
            {
            match(input,10,FOLLOW_10_in_rest177); 

                                      

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return ;
    }
    // $ANTLR end "rest"


    // $ANTLR start "continuation"
    // continuation : '|' ;
    public final void continuation() throws RecognitionException {
        try {
            {
            match(input,11,FOLLOW_11_in_continuation188); 

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return ;
    }
    // $ANTLR end "continuation"


    // $ANTLR start "tonic"
    // tonic returns [PitchClass value] : 'tonic' ':' pitchclass ;
    public final PitchClass tonic() throws RecognitionException {
        PitchClass value = null;


        PitchClass pitchclass8 =null;


        try {
            {
            match(input,12,FOLLOW_12_in_tonic208); 

            match(input,13,FOLLOW_13_in_tonic210); 

            pushFollow(FOLLOW_pitchclass_in_tonic213);
            pitchclass8=pitchclass();

            state._fsp--;


               value = pitchclass8;

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "tonic"


    // $ANTLR start "metre"
    // metre returns [TimeSignature value] : 'metre' ':' numerator '/' denominator ;
    public final TimeSignature metre() throws RecognitionException {
        TimeSignature value = null;


        int numerator9 =0;

        int denominator10 =0;


        try {
            {
            match(input,14,FOLLOW_14_in_metre233); 

            match(input,13,FOLLOW_13_in_metre235); 

            pushFollow(FOLLOW_numerator_in_metre237);
            numerator9=numerator();

            state._fsp--;


            match(input,15,FOLLOW_15_in_metre239); 

            pushFollow(FOLLOW_denominator_in_metre241);
            denominator10=denominator();

            state._fsp--;


              // The time signature is placed at 0, since the file gives one metre for the whole
              // piece.
              value = new TimeSignature(0, numerator9, denominator10);

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "metre"


    // $ANTLR start "numerator"
    // numerator returns [int value] : FLOAT ;
    public final int numerator() throws RecognitionException {
        int value = 0;


        Token FLOAT11=null;

        try {
            {
            FLOAT11=(Token)match(input,FLOAT,FOLLOW_FLOAT_in_numerator264); 
            // Parsed as an integer, so a fractional value fails with NumberFormatException.
            value = new Integer(FLOAT11!=null?FLOAT11.getText():null);

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "numerator"


    // $ANTLR start "denominator"
    // denominator returns [int value] : FLOAT ;
    public final int denominator() throws RecognitionException {
        int value = 0;


        Token FLOAT12=null;

        try {
            {
            FLOAT12=(Token)match(input,FLOAT,FOLLOW_FLOAT_in_denominator282); 
            value = new Integer(FLOAT12!=null?FLOAT12.getText():null);

                                     // a denominator of 1 is taken as 4
              if(value == 1) value = 4;

            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "denominator"


    // $ANTLR start "pitchclass"
    // pitchclass returns [PitchClass value] : NOTENAME ( ACCIDENTAL )? ;
    public final PitchClass pitchclass() throws RecognitionException {
        PitchClass value = null;


        Token NOTENAME13=null;
        Token ACCIDENTAL14=null;

        try {
            {
            NOTENAME13=(Token)match(input,NOTENAME,FOLLOW_NOTENAME_in_pitchclass302); 
            // The token text must match a NoteNames constant exactly, or Enum.valueOf throws
            // IllegalArgumentException.
            NoteNames notename = NoteNames.valueOf(NOTENAME13!=null?NOTENAME13.getText():null);
              value = new PitchClass(notename);

            // ( ACCIDENTAL )?
            int alt5=2;
            int LA5_0 = input.LA(1);

            if ( (LA5_0==ACCIDENTAL) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    {
                    ACCIDENTAL14=(Token)match(input,ACCIDENTAL,FOLLOW_ACCIDENTAL_in_pitchclass309); 
                                 try {
                                   Accidentals acc = Accidentals.accidentalFromName(ACCIDENTAL14!=null?ACCIDENTAL14.getText():null);
                                   value.setAccidental(acc);
                                 } catch (IMException e) {
                                   e.printStackTrace();
                                   // An unknown accidental is turned into a RecognitionException,
                                   // so it goes through the same report-and-abort path as syntax
                                   // errors.
                                   throw new RecognitionException();
                                 }

                    }
                    break;

            }


            }

        }
        catch (RecognitionException re) {

                reportError(re);
                throw re;

        }
        finally {
        }
        return value;
    }
    // $ANTLR end "pitchclass"


 

    public static final BitSet FOLLOW_TITLE_in_song64 = new BitSet(new long[]{0x0000000000001000L});
    public static final BitSet FOLLOW_tonic_in_song69 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet FOLLOW_NEWLINE_in_song73 = new BitSet(new long[]{0x0000000000004000L});
    public static final BitSet FOLLOW_metre_in_song76 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet FOLLOW_NEWLINE_in_song80 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_segment_in_song84 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_FLOAT_in_segment110 = new BitSet(new long[]{0x0000000000000C80L});
    public static final BitSet FOLLOW_scientificPitch_in_segment117 = new BitSet(new long[]{0x0000000000000CA0L});
    public static final BitSet FOLLOW_rest_in_segment125 = new BitSet(new long[]{0x0000000000000CA0L});
    public static final BitSet FOLLOW_continuation_in_segment134 = new BitSet(new long[]{0x0000000000000CA0L});
    public static final BitSet FOLLOW_NEWLINE_in_segment144 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_pitchclass_in_scientificPitch162 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_FLOAT_in_scientificPitch164 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_10_in_rest177 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_11_in_continuation188 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_12_in_tonic208 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_tonic210 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_pitchclass_in_tonic213 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_14_in_metre233 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_metre235 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_numerator_in_metre237 = new BitSet(new long[]{0x0000000000008000L});
    public static final BitSet FOLLOW_15_in_metre239 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_denominator_in_metre241 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FLOAT_in_numerator264 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FLOAT_in_denominator282 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_NOTENAME_in_pitchclass302 = new BitSet(new long[]{0x0000000000000102L});
    public static final BitSet FOLLOW_ACCIDENTAL_in_pitchclass309 = new BitSet(new long[]{0x0000000000000002L});

}
