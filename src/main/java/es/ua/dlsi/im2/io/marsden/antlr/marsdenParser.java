/*
 * Builds a Song from a token stream by recursive descent. song() reads the title, tonic and metre
 * header and then calls segment() once per line, and segment() calls scientificPitch(), rest() and
 * continuation(), with pitchclass(), numerator() and denominator() below them. The rules share the
 * mutable fields song, part, last and time, so segment() depends on song() having created the song
 * and part first. Every element of a segment starts at the same onset, and time advances only once
 * the segment's NEWLINE is matched. Bars are built only after the last segment has been read.
 */
package es.ua.dlsi.im2.io.marsden.antlr;

import es.ua.dlsi.im2.model.Accidentals;
import es.ua.dlsi.im2.model.Figure;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.NoteNames;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.Rest;
import es.ua.dlsi.im2.model.ScientificPitch;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/** Parses Marsden-style note lists into a single-part song: a title line, the tonic,
 * the metre, and then one line per time segment. Each segment starts with its duration,
 * followed by pitches, rests ('.') or continuations ('|') that tie the previous note.
 */
public class marsdenParser extends Parser
{
    /**
     * The array index is the token type, so tokenNames[10] is "'.'", the rest marker matched by
     * rest(), and tokenNames[11] is "'|'", the continuation marker.
     */
    public static final String[] tokenNames = new String[]
    {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "TITLE", "NEWLINE", "FLOAT", "NOTENAME", "ACCIDENTAL", "WS", "'.'", "'|'", "'tonic'", "':'", "'metre'", "'/'"
    };
    public static final int EOF = -1;
    /**
     * Token types of the literal tokens. segment(), rest(), continuation(), tonic() and metre()
     * use the bare numbers 10 to 15 rather than these names, so any renumbering has to change both
     * places.
     */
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

    /**
     * Gives the parser a fresh shared state, so it starts with an empty follow stack and no error
     * recovery in progress.
     */
    public marsdenParser(TokenStream input)
    {
        this(input, new RecognizerSharedState());
    }

    public marsdenParser(TokenStream input, RecognizerSharedState state)
    {
        super(input, state);
    }

    public String[] getTokenNames()
    {
        return marsdenParser.tokenNames;
    }

    /**
     * Returns a fixed path string that the ANTLR runtime can use in messages. The parser never
     * reads that file.
     */
    public String getGrammarFileName()
    {
        return "/Users/developer/cmg/investigacion/software/imjava/imcore2/grammars/marsden.g";
    }

    /**
     * reportError in the ANTLR runtime normally passes the formatted message here. Printing it and
     * then throwing a RuntimeException means a reported syntax error ends the parse instead of
     * letting the parser recover and continue.
     */
    public void emitErrorMessage(String msg)
    {
        System.err.println(msg);
        throw new RuntimeException(msg);
    }

    /**
     * The last note a '|' can extend; song() resets it.
     */
    Song song;
    /**
     * The one part created by song(). segment() adds every note and rest to it directly.
     */
    Part part;
    /**
     * Set to each new pitch and to each tied note that is made from it. It is not cleared between
     * segments, so a '|' at the start of a line extends the most recent note from an earlier line.
     */
    ScoreNote last;
    /**
     * The onset of the current segment, in units of the song's resolution. segment() adds to it
     * only after the segment's closing NEWLINE.
     */
    long time;

    // $ANTLR start "song"
    public final Song song() throws RecognitionException
    {
        Song value = null;

        Token TITLE1 = null;
        PitchClass tonic2 = null;

        TimeSignature metre3 = null;

        // Song, part, time and last are parser fields shared by every rule. They are reset here so
        // that a second call starts from time 0 with a fresh song.
        song = new Song();
        part = song.addPart();
        time = 0;
        last = null;

        try
        {
            {
                // The lexer's TITLE token runs from "Mozart" through the end of the line,
                // including the '\n'. That is why no NEWLINE is matched before tonic(), and why
                // the stored title ends with that newline character.
                TITLE1 = (Token)match(input, TITLE, marsdenParser.FOLLOW_TITLE_in_song64);

                song.setTitle((TITLE1 != null ? TITLE1.getText() : null));

                // Every pushFollow must be matched by the state._fsp-- that comes after the
                // sub-rule returns. Without that pop, the follow stack would grow, and later error
                // recovery would use stale follow sets.
                pushFollow(marsdenParser.FOLLOW_tonic_in_song69);
                tonic2 = tonic();

                state._fsp--;


                PitchClass pc = tonic2;
                // Only a tonic is read from the input, so the key signature is always built as
                // MAJOR, with 0 as its first argument.
                KeySignature ks = new KeySignature(0, pc, Mode.MAJOR);
                song.addKeySignature(ks);

                match(input, NEWLINE, marsdenParser.FOLLOW_NEWLINE_in_song73);

                pushFollow(marsdenParser.FOLLOW_metre_in_song76);
                metre3 = metre();

                state._fsp--;


                song.addTimeSignature(metre3);

                match(input, NEWLINE, marsdenParser.FOLLOW_NEWLINE_in_song80);

                // ( segment )+
                int cnt1 = 0;
                // Loops while the next token is a FLOAT, since only a segment starts with a
                // duration. The rule never matches EOF, so any token that cannot start a segment
                // simply ends the loop and is left unread.
                loop1: while (true)
                {
                    int alt1 = 2;
                    int LA1_0 = input.LA(1);

                    if ((LA1_0 == FLOAT))
                    {
                        alt1 = 1;
                    }


                    switch (alt1)
                    {
                        case 1 :
                            {
                                pushFollow(marsdenParser.FOLLOW_segment_in_song84);
                                segment();

                                state._fsp--;


                            }
                            break;

                        default :
                            // If no segment has been read yet (for example, the input stops right
                            // after the metre line), an EarlyExitException is thrown instead of
                            // returning an empty song.
                            if (cnt1 >= 1)
                            {
                                break loop1;
                            }
                            EarlyExitException eee = new EarlyExitException(1, input);
                            throw eee;
                    }
                    cnt1++;
                }

                try
                {
                    // Bars are built only once every note, rest and tie has been placed. An
                    // IMException here is rethrown as an empty RecognitionException so that it
                    // goes through reportError like a syntax error.
                    song.createBars();
                }
                catch (IMException e)
                {
                    e.printStackTrace();
                    throw new RecognitionException();
                }
                value = song;

            }

        }
        catch (RecognitionException re)
        {
            // Every rule follows this same pattern. If reportError reaches emitErrorMessage, the
            // RuntimeException thrown there escapes first and this rethrow is never reached.
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "song"

    // $ANTLR start "segment"
    public final void segment() throws RecognitionException
    {
        Token FLOAT4 = null;
        ScientificPitch scientificPitch5 = null;

        Figure figure = null;
        // Counts the pitches read so far in this segment, starting from 0 on each call. It is used
        // as the voice number.
        int i = 0;

        try
        {
            {
                FLOAT4 = (Token)match(input, FLOAT, marsdenParser.FOLLOW_FLOAT_in_segment110);

                // The duration may have a fractional part, because the lexer's FLOAT accepts "1.5"
                // as well as "2".
                double duration = new Double((FLOAT4 != null ? FLOAT4.getText() : null));

                try
                {
                    // The figure is looked up from the duration scaled to resolution units and cut
                    // down to an int. For example, a resolution of 4 and a duration of 0.75 give
                    // computeFigure(3). Every element on this line shares that one figure.
                    figure = song.computeFigure((int)(song.getResolution() * duration));
                }
                catch (IMException e)
                {
                    e.printStackTrace();
                    throw new RecognitionException();
                }

                // ( scientificPitch | rest | continuation )+
                int cnt2 = 0;
                // At least one pitch, rest or '|' must follow the duration. The loop ends at the
                // first token that is none of these, which should be the NEWLINE matched after it.
                loop2: while (true)
                {
                    int alt2 = 4;
                    switch (input.LA(1))
                    {
                        case NOTENAME:
                        {
                            alt2 = 1;
                        }
                        break;
                        case 10:
                        {
                            alt2 = 2;
                        }
                        break;
                        case 11:
                        {
                            alt2 = 3;
                        }
                        break;

                    }

                    switch (alt2)
                    {
                        case 1 :
                            {
                                pushFollow(marsdenParser.FOLLOW_scientificPitch_in_segment117);
                                scientificPitch5 = scientificPitch();

                                state._fsp--;

                                // Voices are numbered in the order the pitches appear, so the
                                // first pitch of the line gets voice 1. For "C4 . E4", C gets
                                // voice 1, the rest also gets 1, and E gets 2.
                                i++;

                                ScientificPitch sp = scientificPitch5;

                                try
                                {
                                    // Every pitch in the segment uses the same onset, time, so the
                                    // pitches of one line sound together as a chord.
                                    ScoreNote sn = new ScoreNote(part, time, sp, figure);
                                    sn.setVoice(i);
                                    part.addScoreSoundingElement(sn);
                                    last = sn;
                                }
                                catch (IMException e)
                                {
                                    e.printStackTrace();
                                    throw new RecognitionException();
                                }

                            }
                            break;
                        case 2 :
                            {
                                pushFollow(marsdenParser.FOLLOW_rest_in_segment125);
                                rest();

                                state._fsp--;

                                try
                                {
                                    // A rest does not increase i, so it takes the voice of the
                                    // pitch before it, or 0 if it comes first on the line.
                                    Rest rest = new Rest(part, time, figure);
                                    rest.setVoice(i);
                                    part.addScoreSoundingElement(rest);
                                }
                                catch (IMException e)
                                {
                                    e.printStackTrace();
                                    throw new RecognitionException();
                                }

                            }
                            break;
                        case 3 :
                            {
                                pushFollow(marsdenParser.FOLLOW_continuation_in_segment134);
                                continuation();

                                state._fsp--;

                                try
                                {
                                    // A '|' with no earlier note anywhere in the song throws an
                                    // empty RecognitionException. That exception is not an
                                    // IMException, so it goes straight to the outer catch and
                                    // reportError.
                                    if (last == null)
                                    {
                                        throw new RecognitionException();
                                    }
                                    // Replacing last with the new tied note lets the same voice be
                                    // extended again by a '|' on a later line. Each tie uses this
                                    // line's figure.
                                    last = last.createNewTiedScoreNote(figure);
                                }
                                catch (IMException e)
                                {
                                    e.printStackTrace();
                                    throw new RecognitionException();
                                }


                            }
                            break;

                        default :
                            if (cnt2 >= 1)
                            {
                                break loop2;
                            }
                            EarlyExitException eee = new EarlyExitException(2, input);
                            throw eee;
                    }
                    cnt2++;
                }

                match(input, NEWLINE, marsdenParser.FOLLOW_NEWLINE_in_segment142);

                // The compound assignment adds the double product and then casts the sum to long.
                // With a resolution of 4 and a duration of 0.3, time moves 0 → 1 (from 1.2) → 2
                // (from 2.2), while computeFigure received (int)1.2 = 1 each time.
                time += duration * song.getResolution();

                // Writes the running time to standard output once for every segment.
                System.out.println("New time=" + time + " for duration = " + duration);

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return;
    }
    // $ANTLR end "segment"

    // $ANTLR start "scientificPitch"
    public final ScientificPitch scientificPitch() throws RecognitionException
    {
        ScientificPitch value = null;

        Token FLOAT7 = null;
        PitchClass pitchclass6 = null;

        try
        {
            {
                pushFollow(marsdenParser.FOLLOW_pitchclass_in_scientificPitch160);
                pitchclass6 = pitchclass();

                state._fsp--;


                // The octave is a FLOAT token, but it is parsed as an Integer. So "C#4" gives C,
                // sharp, octave 4, while "C4.0" throws a NumberFormatException that no catch here
                // handles.
                FLOAT7 = (Token)match(input, FLOAT, marsdenParser.FOLLOW_FLOAT_in_scientificPitch162);

                value = new ScientificPitch(pitchclass6, new Integer((FLOAT7 != null ? FLOAT7.getText() : null)));
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "scientificPitch"

    // $ANTLR start "rest"
    public final void rest() throws RecognitionException
    {
        try
        {
            {
                // The lexer makes this token only from a '.' that does not directly follow digits.
                // In "1.5" the dot belongs to the FLOAT, and in "C4." the FLOAT rule takes the dot
                // and then fails with no digit after it, so a rest after an octave needs a space
                // first.
                match(input, 10, marsdenParser.FOLLOW_10_in_rest175);

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return;
    }
    // $ANTLR end "rest"

    // $ANTLR start "continuation"
    public final void continuation() throws RecognitionException
    {
        try
        {
            {
                // Matches the '|' token only. segment() does the tie, using the field last.
                match(input, 11, marsdenParser.FOLLOW_11_in_continuation186);

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return;
    }
    // $ANTLR end "continuation"

    // $ANTLR start "tonic"
    public final PitchClass tonic() throws RecognitionException
    {
        PitchClass value = null;

        PitchClass pitchclass8 = null;

        try
        {
            {
                // Expects "tonic", then ':', then a pitch class. Spaces and tabs are skipped by
                // the lexer, so "tonic: F#" and "tonic:F#" both parse.
                match(input, 12, marsdenParser.FOLLOW_12_in_tonic206);

                match(input, 13, marsdenParser.FOLLOW_13_in_tonic208);

                pushFollow(marsdenParser.FOLLOW_pitchclass_in_tonic211);
                pitchclass8 = pitchclass();

                state._fsp--;


                value = pitchclass8;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "tonic"

    // $ANTLR start "metre"
    public final TimeSignature metre() throws RecognitionException
    {
        TimeSignature value = null;

        int numerator9 = 0;

        int denominator10 = 0;

        try
        {
            {
                // Expects "metre", ':', a numerator, '/' and a denominator, as in "metre: 3/4".
                match(input, 14, marsdenParser.FOLLOW_14_in_metre231);

                match(input, 13, marsdenParser.FOLLOW_13_in_metre233);

                pushFollow(marsdenParser.FOLLOW_numerator_in_metre235);
                numerator9 = numerator();

                state._fsp--;


                match(input, 15, marsdenParser.FOLLOW_15_in_metre237);

                pushFollow(marsdenParser.FOLLOW_denominator_in_metre239);
                denominator10 = denominator();

                state._fsp--;


                // With the mapping in denominator(), "metre: 3/1" becomes TimeSignature(0, 3, 4).
                value = new TimeSignature(0, numerator9, denominator10);

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "metre"

    // $ANTLR start "numerator"
    public final int numerator() throws RecognitionException
    {
        int value = 0;

        Token FLOAT11 = null;

        try
        {
            {
                FLOAT11 = (Token)match(input, FLOAT, marsdenParser.FOLLOW_FLOAT_in_numerator262);

                // A FLOAT with a fractional part, such as "6.0", makes new Integer throw a
                // NumberFormatException. That is not a RecognitionException, so it escapes this
                // rule's catch block.
                value = new Integer((FLOAT11 != null ? FLOAT11.getText() : null));
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "numerator"

    // $ANTLR start "denominator"
    public final int denominator() throws RecognitionException
    {
        int value = 0;

        Token FLOAT12 = null;

        try
        {
            {
                FLOAT12 = (Token)match(input, FLOAT, marsdenParser.FOLLOW_FLOAT_in_denominator280);

                value = new Integer((FLOAT12 != null ? FLOAT12.getText() : null));

                // a denominator of 1 is read as a quarter
                if (value == 1)
                {
                    value = 4;
                }

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "denominator"

    // $ANTLR start "pitchclass"
    public final PitchClass pitchclass() throws RecognitionException
    {
        PitchClass value = null;

        Token NOTENAME13 = null;
        Token ACCIDENTAL14 = null;

        try
        {
            {
                NOTENAME13 = (Token)match(input, NOTENAME, marsdenParser.FOLLOW_NOTENAME_in_pitchclass300);

                // The lexer gives one capital letter from A to G, so the name passed to valueOf is
                // a single letter.
                NoteNames nn = NoteNames.valueOf((NOTENAME13 != null ? NOTENAME13.getText() : null));
                value = new PitchClass(nn);

                // optional ACCIDENTAL
                int alt3 = 2;
                // One token of lookahead decides whether an accidental is present. Only '#' or a
                // lowercase 'b' becomes an ACCIDENTAL token, so a following 'B' starts the next
                // note instead.
                int LA3_0 = input.LA(1);

                if ((LA3_0 == ACCIDENTAL))
                {
                    alt3 = 1;
                }
                switch (alt3)
                {
                    case 1 :
                        {
                            ACCIDENTAL14 = (Token)match(input, ACCIDENTAL, marsdenParser.FOLLOW_ACCIDENTAL_in_pitchclass307);

                            try
                            {
                                // If the accidental name is not accepted, the IMException becomes
                                // an empty RecognitionException and is reported like a syntax
                                // error.
                                Accidentals ac = Accidentals.accidentalFromName((ACCIDENTAL14 != null ? ACCIDENTAL14.getText() : null));
                                value.setAccidental(ac);
                            }
                            catch (IMException e)
                            {
                                e.printStackTrace();
                                throw new RecognitionException();
                            }

                        }
                        break;

                }


            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            throw re;
        }
        return value;
    }
    // $ANTLR end "pitchclass"

    public static final BitSet FOLLOW_TITLE_in_song64 = new BitSet(new long[]
            {
                0x0000000000001000L
            });
    /**
     * Each FOLLOW set holds the token types that may come after the named element. It is passed to
     * match or pushed with pushFollow so the ANTLR runtime can use it when recovering from an
     * error.
     */
    public static final BitSet FOLLOW_tonic_in_song69 = new BitSet(new long[]
            {
                0x0000000000000020L
            });
    public static final BitSet FOLLOW_NEWLINE_in_song73 = new BitSet(new long[]
            {
                0x0000000000004000L
            });
    public static final BitSet FOLLOW_metre_in_song76 = new BitSet(new long[]
            {
                0x0000000000000020L
            });
    public static final BitSet FOLLOW_NEWLINE_in_song80 = new BitSet(new long[]
            {
                0x0000000000000040L
            });
    public static final BitSet FOLLOW_segment_in_song84 = new BitSet(new long[]
            {
                0x0000000000000042L
            });
    public static final BitSet FOLLOW_FLOAT_in_segment110 = new BitSet(new long[]
            {
                0x0000000000000C80L
            });
    public static final BitSet FOLLOW_scientificPitch_in_segment117 = new BitSet(new long[]
            {
                0x0000000000000CA0L
            });
    public static final BitSet FOLLOW_rest_in_segment125 = new BitSet(new long[]
            {
                0x0000000000000CA0L
            });
    public static final BitSet FOLLOW_continuation_in_segment134 = new BitSet(new long[]
            {
                0x0000000000000CA0L
            });
    public static final BitSet FOLLOW_NEWLINE_in_segment142 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_pitchclass_in_scientificPitch160 = new BitSet(new long[]
            {
                0x0000000000000040L
            });
    public static final BitSet FOLLOW_FLOAT_in_scientificPitch162 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_10_in_rest175 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_11_in_continuation186 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_12_in_tonic206 = new BitSet(new long[]
            {
                0x0000000000002000L
            });
    public static final BitSet FOLLOW_13_in_tonic208 = new BitSet(new long[]
            {
                0x0000000000000080L
            });
    public static final BitSet FOLLOW_pitchclass_in_tonic211 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_14_in_metre231 = new BitSet(new long[]
            {
                0x0000000000002000L
            });
    public static final BitSet FOLLOW_13_in_metre233 = new BitSet(new long[]
            {
                0x0000000000000040L
            });
    public static final BitSet FOLLOW_numerator_in_metre235 = new BitSet(new long[]
            {
                0x0000000000008000L
            });
    public static final BitSet FOLLOW_15_in_metre237 = new BitSet(new long[]
            {
                0x0000000000000040L
            });
    public static final BitSet FOLLOW_denominator_in_metre239 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_FLOAT_in_numerator262 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_FLOAT_in_denominator280 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
    public static final BitSet FOLLOW_NOTENAME_in_pitchclass300 = new BitSet(new long[]
            {
                0x0000000000000102L
            });
    public static final BitSet FOLLOW_ACCIDENTAL_in_pitchclass307 = new BitSet(new long[]
            {
                0x0000000000000002L
            });
}
