package es.ua.dlsi.im2.io.marsden.antlr;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class marsdentomidiLexer extends Lexer
{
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

    public void emitErrorMessage(String msg)
    {
        throw new RuntimeException(msg);
    }

    public marsdentomidiLexer()
    {
    }

    public marsdentomidiLexer(CharStream input)
    {
        this(input, new RecognizerSharedState());
    }

    public marsdentomidiLexer(CharStream input, RecognizerSharedState state)
    {
        super(input, state);
    }

    public String getGrammarFileName()
    {
        return "/Users/developer/cmg/investigacion/software/imjava/imcore2/grammars/marsdentomidi.g";
    }

    // $ANTLR start "T__10"
    public final void mT__10() throws RecognitionException
    {
        int _type = T__10;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match('.');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__10"

    // $ANTLR start "T__11"
    public final void mT__11() throws RecognitionException
    {
        int _type = T__11;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match('|');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__11"

    // $ANTLR start "T__12"
    public final void mT__12() throws RecognitionException
    {
        int _type = T__12;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match("tonic");

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__12"

    // $ANTLR start "T__13"
    public final void mT__13() throws RecognitionException
    {
        int _type = T__13;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match(':');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__13"

    // $ANTLR start "T__14"
    public final void mT__14() throws RecognitionException
    {
        int _type = T__14;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match("metre");

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__14"

    // $ANTLR start "T__15"
    public final void mT__15() throws RecognitionException
    {
        int _type = T__15;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match('/');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__15"

    // $ANTLR start "NOTENAME"
    public final void mNOTENAME() throws RecognitionException
    {
        int _type = NOTENAME;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // 'A' .. 'G'
        {
            matchRange('A', 'G');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "NOTENAME"

    // $ANTLR start "ACCIDENTAL"
    public final void mACCIDENTAL() throws RecognitionException
    {
        int _type = ACCIDENTAL;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // '#' | 'b'
        {
            if (input.LA(1) == '#' || input.LA(1) == 'b')
            {
                input.consume();

            }
            else
            {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            }

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "ACCIDENTAL"

    // $ANTLR start "FLOAT"
    // FLOAT : ( DIGIT )+ ( '.' ( DIGIT )+ )?
    public final void mFLOAT() throws RecognitionException
    {
        int _type = FLOAT;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            // ( DIGIT )+
            int cnt1 = 0;
            loop1: while (true)
            {
                int alt1 = 2;
                int LA1_0 = input.LA(1);

                if (((LA1_0 >= '0' && LA1_0 <= '9')))
                {
                    alt1 = 1;
                }


                switch (alt1)
                {
                    case 1 :
                        {
                            matchRange('0', '9');

                        }
                        break;

                    default :
                        if (cnt1 >= 1)
                        {
                            break loop1;
                        }
                        EarlyExitException eee = new EarlyExitException(1, input);
                        throw eee;
                }
                cnt1++;
            }

            // ( '.' ( DIGIT )+ )?
            int alt3 = 2;
            int LA3_0 = input.LA(1);

            if ((LA3_0 == '.'))
            {
                alt3 = 1;
            }
            switch (alt3)
            {
                case 1 :
                {
                    match('.');

                    // ( DIGIT )+
                    int cnt2 = 0;
                    loop2: while (true)
                    {
                        int alt2 = 2;
                        int LA2_0 = input.LA(1);

                        if (((LA2_0 >= '0' && LA2_0 <= '9')))
                        {
                            alt2 = 1;
                        }


                        switch (alt2)
                        {
                            case 1 :
                            {
                                matchRange('0', '9');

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


                }
                break;

            }

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "FLOAT"

    // $ANTLR start "NEWLINE"
    // NEWLINE : ( '\\r' | '\\n' | '\\r\\n' )
    public final void mNEWLINE() throws RecognitionException
    {
        int _type = NEWLINE;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        int alt4 = 3;

        int LA4_0 = input.LA(1);

        if ((LA4_0 == '\r'))
        {
            int LA4_1 = input.LA(2);

            if ((LA4_1 == '\n'))
            {
                alt4 = 3;
            }
            else
            {
                alt4 = 1;
            }
        }
        else if ((LA4_0 == '\n'))
        {
            alt4 = 2;
        }
        else
        {
            NoViableAltException nvae =
                    new NoViableAltException("", 4, 0, input);

            throw nvae;
        }

        switch (alt4)
        {
            case 1 :
            {
                match('\r');

            }
            break;
            case 2 :
            {
                match('\n');

            }
            break;
            case 3 :
            {
                match("\r\n");


            }
            break;

        }
        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "NEWLINE"

    // $ANTLR start "WS"
    // WS : ( ' ' | '\\t' )+, skipped
    public final void mWS() throws RecognitionException
    {
        int _type = WS;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            int cnt5 = 0;
            loop5: while (true)
            {
                int alt5 = 2;
                int LA5_0 = input.LA(1);

                if ((LA5_0 == '\t' || LA5_0 == ' '))
                {
                    alt5 = 1;
                }


                switch (alt5)
                {
                    case 1 :
                    {
                        if (input.LA(1) == '\t' || input.LA(1) == ' ')
                        {
                            input.consume();

                        }
                        else
                        {
                            MismatchedSetException mse = new MismatchedSetException(null, input);
                            recover(mse);
                            throw mse;
                        }

                    }
                    break;

                    default :
                        if (cnt5 >= 1)
                        {
                            break loop5;
                        }
                        EarlyExitException eee = new EarlyExitException(5, input);
                        throw eee;
                }
                cnt5++;
            }

            skip();

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "WS"

    // $ANTLR start "TITLE"
    // TITLE : 'Mozart' (~ ( '\\n' ) )* '\\n'
    public final void mTITLE() throws RecognitionException
    {
        int _type = TITLE;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
            match("Mozart");

            // (~ ( '\\n' ) )*
            loop6: while (true)
            {
                int alt6 = 2;
                int LA6_0 = input.LA(1);

                if ((LA6_0 == '\n'))
                {
                    alt6 = 2;
                }
                else if (((LA6_0 >= '\u0000' && LA6_0 <= '\t') || (LA6_0 >= '\u000B' && LA6_0 <= '\uFFFF')))
                {
                    alt6 = 1;
                }


                switch (alt6)
                {
                    case 1 :
                        {
                            matchAny();

                        }
                        break;

                    default :
                        break loop6;
                }
            }

            match('\n');

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "TITLE"

    public void mTokens() throws RecognitionException
    {
        // picks the token rule from the next character
        int alt7 = 12;
        switch (input.LA(1))
        {
            case '.':
            {
                alt7 = 1;
            }
            break;
            case '|':
            {
                alt7 = 2;
            }
            break;
            case 't':
            {
                alt7 = 3;
            }
            break;
            case ':':
            {
                alt7 = 4;
            }
            break;
            case 'M':
            {
                alt7 = 12;
            }
            break;
            case 'm':
            {
                alt7 = 5;
            }
            break;
            case '/':
            {
                alt7 = 6;
            }
            break;
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'G':
            {
                alt7 = 7;
            }
            break;
            case '#':
            case 'b':
            {
                alt7 = 8;
            }
            break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            {
                alt7 = 9;
            }
            break;
            case '\r':
            case '\n':
            {
                alt7 = 10;
            }
            break;
            case '\t':
            case ' ':
            {
                alt7 = 11;
            }
            break;
            default:
                NoViableAltException nvae =
                        new NoViableAltException("", 7, 0, input);

                throw nvae;
        }

        switch (alt7)
        {
            case 1 :
            {
                mT__10();


            }
            break;
            case 2 :
            {
                mT__11();


            }
            break;
            case 3 :
            {
                mT__12();


            }
            break;
            case 4 :
            {
                mT__13();


            }
            break;
            case 5 :
            {
                mT__14();


            }
            break;
            case 6 :
            {
                mT__15();


            }
            break;
            case 7 :
            {
                mNOTENAME();


            }
            break;
            case 8 :
            {
                mACCIDENTAL();


            }
            break;
            case 9 :
            {
                mFLOAT();


            }
            break;
            case 10 :
            {
                mNEWLINE();


            }
            break;
            case 11 :
            {
                mWS();


            }
            break;
            case 12 :
            {
                mTITLE();


            }
            break;

        }

    }


}
