/*
 * Tokenizes a character stream with ANTLR's Lexer runtime into tokens typed String, Number,
 * Punctuation, Keyword, Identifier, Whitespace, Newline and LineComment. The matching rules are
 * held in serializedATN, which is deserialized once at class load into atn; one DFA per decision
 * and a prediction context cache sit beside it and are shared by every instance. Each constructor
 * wraps that shared state in its own LexerATNSimulator, and the name arrays and VOCABULARY let the
 * runtime name rules and tokens. Static initializers run in textual order, and the field layout
 * depends on that.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RuntimeMetaData;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNDeserializer;
import org.antlr.v4.runtime.atn.LexerATNSimulator;
import org.antlr.v4.runtime.atn.PredictionContextCache;
import org.antlr.v4.runtime.dfa.DFA;

public class YamlLexer extends Lexer {
    static {
        // Checks both given version strings against the ANTLR runtime actually loaded; a mismatch
        // is reported as a warning rather than thrown, so lexing still proceeds.
        RuntimeMetaData.checkVersion("4.7.2", "4.7.2");
    }

    /**
     * One DFA cache per ATN decision, shared by all instances and filled as lexers run; it stays
     * unassigned until the last static block, which needs atn already built.
     */
    protected static final DFA[] decisionToDFA;
    /**
     * Shared by every instance's simulator, so prediction contexts are reused across lexers rather
     * than rebuilt for each input.
     */
    protected static final PredictionContextCache sharedContextCache = new PredictionContextCache();
    /**
     * The index is the channel number: 0 is the default token channel and 1 the hidden one.
     */
    public static String[] channelNames = new String[]{
        "DEFAULT_TOKEN_CHANNEL", "HIDDEN"
    };
    /**
     * One mode name, at index 0, which is Lexer.DEFAULT_MODE.
     */
    public static String[] modeNames = new String[]{
        "DEFAULT_MODE"
    };

    /**
     * Fourteen rule names in rule-index order; six of them (CharQuote, CharDblQuote,
     * EscapeSequence, IdentifierNonDigit, Digit, PunctuationChar) have no token type in
     * symbolicNames, and the other eight appear there in the same relative order.
     */
    public static final String[] ruleNames = makeRuleNames();

    private static String[] makeRuleNames() {
        return new String[]{
            "String", "CharQuote", "CharDblQuote", "EscapeSequence", "IdentifierNonDigit",
            "Number", "Digit", "Punctuation", "PunctuationChar", "Keyword", "Identifier",
            "Whitespace", "Newline", "LineComment"
        };
    }

    /**
     * Empty, so VOCABULARY.getLiteralName returns null for every token type and display names fall
     * back to symbolicNames.
     */
    private static String[] makeLiteralNames() {
        return new String[]{
        };
    }

    /**
     * The index is the token type: type 0 has no name, and types 1 to 8 run from String to
     * LineComment; this array's length also sets the length of tokenNames.
     */
    private static String[] makeSymbolicNames() {
        return new String[]{
            null, "String", "Number", "Punctuation", "Keyword", "Identifier", "Whitespace",
            "Newline", "LineComment"
        };
    }

    private static final String[] literalNames = makeLiteralNames();
    private static final String[] symbolicNames = makeSymbolicNames();
    /**
     * Built from both arrays above, so those fields must stay declared before it, because static
     * fields initialize in textual order.
     */
    public static final Vocabulary VOCABULARY = new VocabularyImpl(literalNames, symbolicNames);

    @Deprecated
    public static final String[] tokenNames;
    static {
        // Worked trace over the nine slots: i = 0 has neither a literal nor a symbolic name, so it
        // becomes "<INVALID>"; i = 3 has no literal name and takes the symbolic "Punctuation".
        tokenNames = new String[symbolicNames.length];
        for (int i = 0; i < tokenNames.length; i++) {
            tokenNames[i] = VOCABULARY.getLiteralName(i);
            if (tokenNames[i] == null) {
                tokenNames[i] = VOCABULARY.getSymbolicName(i);
            }

            if (tokenNames[i] == null) {
                tokenNames[i] = "<INVALID>";
            }
        }
    }

    @Override
    @Deprecated
    public String[] getTokenNames() {
        // Gives the same names as VOCABULARY for types 1 to 8, but in array form; type 0 reads
        // "<INVALID>" here.
        return tokenNames;
    }

    @Override
    public Vocabulary getVocabulary() {
        return VOCABULARY;
    }

    public YamlLexer(CharStream input) {
        super(input);
        // Combines this lexer with the shared atn, decisionToDFA and sharedContextCache, so DFA
        // states that one instance learns are reused by later instances.
        _interp = new LexerATNSimulator(this, atn, decisionToDFA, sharedContextCache);
    }

    @Override
    public String getGrammarFileName() {
        // Returns a fixed grammar name; no file is opened here.
        return "YamlLexer.g4";
    }

    @Override
    public String[] getRuleNames() {
        // The same static array for every instance, indexed by rule index.
        return ruleNames;
    }

    @Override
    public String getSerializedATN() {
        // Returns the same string that atn was deserialized from, so both describe one state
        // machine.
        return serializedATN;
    }

    @Override
    public String[] getChannelNames() {
        // Reordering channelNames would misname channel numbers, since the index is the channel.
        return channelNames;
    }

    @Override
    public String[] getModeNames() {
        return modeNames;
    }

    @Override
    public ATN getATN() {
        // Returns the shared static ATN, not a copy made for this instance.
        return atn;
    }

    /**
     * Serialized form of the lexer's state machine, read only by ATNDeserializer below; its rule
     * and token numbering must stay aligned with ruleNames and symbolicNames, so any hand edit
     * risks a failed deserialize or mislabeled tokens.
     */
    public static final String serializedATN =
        "\3\u608b\ua72a\u8133\ub9ed\u417c\u3be7\u7786\u5964\2\n\u0118\b\1\4\2\t"+
        "\2\4\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4\t\t\t\4\n\t\n\4\13"+
        "\t\13\4\f\t\f\4\r\t\r\4\16\t\16\4\17\t\17\3\2\3\2\7\2\"\n\2\f\2\16\2%"+
        "\13\2\3\2\3\2\3\2\7\2*\n\2\f\2\16\2-\13\2\3\2\5\2\60\n\2\3\3\3\3\3\3\5"+
        "\3\65\n\3\3\4\3\4\5\49\n\4\3\5\3\5\3\5\3\6\3\6\3\7\5\7A\n\7\3\7\6\7D\n"+
        "\7\r\7\16\7E\3\7\3\7\7\7J\n\7\f\7\16\7M\13\7\5\7O\n\7\3\7\3\7\5\7S\n\7"+
        "\3\7\6\7V\n\7\r\7\16\7W\5\7Z\n\7\3\7\5\7]\n\7\3\7\3\7\6\7a\n\7\r\7\16"+
        "\7b\3\7\3\7\5\7g\n\7\3\7\6\7j\n\7\r\7\16\7k\5\7n\n\7\3\7\3\7\3\7\3\7\6"+
        "\7t\n\7\r\7\16\7u\3\7\3\7\3\7\3\7\6\7|\n\7\r\7\16\7}\5\7\u0080\n\7\3\b"+
        "\3\b\3\t\3\t\3\t\3\t\3\t\3\t\3\t\5\t\u008b\n\t\3\n\3\n\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13\3\13"+
        "\3\13\3\13\3\13\3\13\3\13\3\13\3\13\5\13\u00fb\n\13\3\f\3\f\3\f\3\f\7"+
        "\f\u0101\n\f\f\f\16\f\u0104\13\f\3\r\6\r\u0107\n\r\r\r\16\r\u0108\3\16"+
        "\3\16\5\16\u010d\n\16\3\16\5\16\u0110\n\16\3\17\3\17\7\17\u0114\n\17\f"+
        "\17\16\17\u0117\13\17\2\2\20\3\3\5\2\7\2\t\2\13\2\r\4\17\2\21\5\23\2\25"+
        "\6\27\7\31\b\33\t\35\n\3\2\r\5\2\f\f\17\17))\6\2\f\f\17\17$$^^\4\2\f\f"+
        "\17\17\6\2&&C\\aac|\4\2--//\4\2GGgg\5\2\62;CHch\3\2\629\3\2\62;\t\2##"+
        "\'(*\61<B]`bb}\u0080\4\2\13\13\"\"\2\u014d\2\3\3\2\2\2\2\r\3\2\2\2\2\21"+
        "\3\2\2\2\2\25\3\2\2\2\2\27\3\2\2\2\2\31\3\2\2\2\2\33\3\2\2\2\2\35\3\2"+
        "\2\2\3/\3\2\2\2\5\64\3\2\2\2\78\3\2\2\2\t:\3\2\2\2\13=\3\2\2\2\r\177\3"+
        "\2\2\2\17\u0081\3\2\2\2\21\u008a\3\2\2\2\23\u008c\3\2\2\2\25\u00fa\3\2"+
        "\2\2\27\u00fc\3\2\2\2\31\u0106\3\2\2\2\33\u010f\3\2\2\2\35\u0111\3\2\2"+
        "\2\37#\7)\2\2 \"\5\5\3\2! \3\2\2\2\"%\3\2\2\2#!\3\2\2\2#$\3\2\2\2$&\3"+
        "\2\2\2%#\3\2\2\2&\60\7)\2\2\'+\7$\2\2(*\5\7\4\2)(\3\2\2\2*-\3\2\2\2+)"+
        "\3\2\2\2+,\3\2\2\2,.\3\2\2\2-+\3\2\2\2.\60\7$\2\2/\37\3\2\2\2/\'\3\2\2"+
        "\2\60\4\3\2\2\2\61\65\n\2\2\2\62\63\7)\2\2\63\65\7)\2\2\64\61\3\2\2\2"+
        "\64\62\3\2\2\2\65\6\3\2\2\2\669\n\3\2\2\679\5\t\5\28\66\3\2\2\28\67\3"+
        "\2\2\29\b\3\2\2\2:;\7^\2\2;<\n\4\2\2<\n\3\2\2\2=>\t\5\2\2>\f\3\2\2\2?"+
        "A\t\6\2\2@?\3\2\2\2@A\3\2\2\2AC\3\2\2\2BD\5\17\b\2CB\3\2\2\2DE\3\2\2\2"+
        "EC\3\2\2\2EF\3\2\2\2FN\3\2\2\2GK\7\60\2\2HJ\5\17\b\2IH\3\2\2\2JM\3\2\2"+
        "\2KI\3\2\2\2KL\3\2\2\2LO\3\2\2\2MK\3\2\2\2NG\3\2\2\2NO\3\2\2\2OY\3\2\2"+
        "\2PR\t\7\2\2QS\t\6\2\2RQ\3\2\2\2RS\3\2\2\2SU\3\2\2\2TV\5\17\b\2UT\3\2"+
        "\2\2VW\3\2\2\2WU\3\2\2\2WX\3\2\2\2XZ\3\2\2\2YP\3\2\2\2YZ\3\2\2\2Z\u0080"+
        "\3\2\2\2[]\t\6\2\2\\[\3\2\2\2\\]\3\2\2\2]^\3\2\2\2^`\7\60\2\2_a\5\17\b"+
        "\2`_\3\2\2\2ab\3\2\2\2b`\3\2\2\2bc\3\2\2\2cm\3\2\2\2df\t\7\2\2eg\t\6\2"+
        "\2fe\3\2\2\2fg\3\2\2\2gi\3\2\2\2hj\5\17\b\2ih\3\2\2\2jk\3\2\2\2ki\3\2"+
        "\2\2kl\3\2\2\2ln\3\2\2\2md\3\2\2\2mn\3\2\2\2n\u0080\3\2\2\2op\7\62\2\2"+
        "pq\7z\2\2qs\3\2\2\2rt\t\b\2\2sr\3\2\2\2tu\3\2\2\2us\3\2\2\2uv\3\2\2\2"+
        "v\u0080\3\2\2\2wx\7\62\2\2xy\7q\2\2y{\3\2\2\2z|\t\t\2\2{z\3\2\2\2|}\3"+
        "\2\2\2}{\3\2\2\2}~\3\2\2\2~\u0080\3\2\2\2\177@\3\2\2\2\177\\\3\2\2\2\177"+
        "o\3\2\2\2\177w\3\2\2\2\u0080\16\3\2\2\2\u0081\u0082\t\n\2\2\u0082\20\3"+
        "\2\2\2\u0083\u008b\5\23\n\2\u0084\u0085\7/\2\2\u0085\u0086\7/\2\2\u0086"+
        "\u008b\7/\2\2\u0087\u0088\7\60\2\2\u0088\u0089\7\60\2\2\u0089\u008b\7"+
        "\60\2\2\u008a\u0083\3\2\2\2\u008a\u0084\3\2\2\2\u008a\u0087\3\2\2\2\u008b"+
        "\22\3\2\2\2\u008c\u008d\t\13\2\2\u008d\24\3\2\2\2\u008e\u008f\7v\2\2\u008f"+
        "\u0090\7t\2\2\u0090\u0091\7w\2\2\u0091\u00fb\7g\2\2\u0092\u0093\7V\2\2"+
        "\u0093\u0094\7t\2\2\u0094\u0095\7w\2\2\u0095\u00fb\7g\2\2\u0096\u0097"+
        "\7V\2\2\u0097\u0098\7T\2\2\u0098\u0099\7W\2\2\u0099\u00fb\7G\2\2\u009a"+
        "\u009b\7h\2\2\u009b\u009c\7c\2\2\u009c\u009d\7n\2\2\u009d\u009e\7u\2\2"+
        "\u009e\u00fb\7g\2\2\u009f\u00a0\7H\2\2\u00a0\u00a1\7c\2\2\u00a1\u00a2"+
        "\7n\2\2\u00a2\u00a3\7u\2\2\u00a3\u00fb\7g\2\2\u00a4\u00a5\7H\2\2\u00a5"+
        "\u00a6\7C\2\2\u00a6\u00a7\7N\2\2\u00a7\u00a8\7U\2\2\u00a8\u00fb\7G\2\2"+
        "\u00a9\u00aa\7p\2\2\u00aa\u00ab\7w\2\2\u00ab\u00ac\7n\2\2\u00ac\u00fb"+
        "\7n\2\2\u00ad\u00ae\7P\2\2\u00ae\u00af\7w\2\2\u00af\u00b0\7n\2\2\u00b0"+
        "\u00fb\7n\2\2\u00b1\u00b2\7P\2\2\u00b2\u00b3\7W\2\2\u00b3\u00b4\7N\2\2"+
        "\u00b4\u00fb\7N\2\2\u00b5\u00b6\7{\2\2\u00b6\u00b7\7g\2\2\u00b7\u00fb"+
        "\7u\2\2\u00b8\u00b9\7[\2\2\u00b9\u00ba\7g\2\2\u00ba\u00fb\7u\2\2\u00bb"+
        "\u00bc\7[\2\2\u00bc\u00bd\7G\2\2\u00bd\u00fb\7U\2\2\u00be\u00bf\7p\2\2"+
        "\u00bf\u00fb\7q\2\2\u00c0\u00c1\7P\2\2\u00c1\u00fb\7q\2\2\u00c2\u00c3"+
        "\7P\2\2\u00c3\u00fb\7Q\2\2\u00c4\u00c5\7q\2\2\u00c5\u00fb\7p\2\2\u00c6"+
        "\u00c7\7Q\2\2\u00c7\u00fb\7p\2\2\u00c8\u00c9\7Q\2\2\u00c9\u00fb\7P\2\2"+
        "\u00ca\u00cb\7q\2\2\u00cb\u00cc\7h\2\2\u00cc\u00fb\7h\2\2\u00cd\u00ce"+
        "\7Q\2\2\u00ce\u00cf\7h\2\2\u00cf\u00fb\7h\2\2\u00d0\u00d1\7Q\2\2\u00d1"+
        "\u00d2\7H\2\2\u00d2\u00fb\7H\2\2\u00d3\u00d4\7\60\2\2\u00d4\u00d5\7k\2"+
        "\2\u00d5\u00d6\7p\2\2\u00d6\u00fb\7h\2\2\u00d7\u00d8\7\60\2\2\u00d8\u00d9"+
        "\7K\2\2\u00d9\u00da\7p\2\2\u00da\u00fb\7h\2\2\u00db\u00dc\7\60\2\2\u00dc"+
        "\u00dd\7K\2\2\u00dd\u00de\7P\2\2\u00de\u00fb\7H\2\2\u00df\u00e0\7/\2\2"+
        "\u00e0\u00e1\7\60\2\2\u00e1\u00e2\7k\2\2\u00e2\u00e3\7p\2\2\u00e3\u00fb"+
        "\7h\2\2\u00e4\u00e5\7/\2\2\u00e5\u00e6\7\60\2\2\u00e6\u00e7\7K\2\2\u00e7"+
        "\u00e8\7p\2\2\u00e8\u00fb\7h\2\2\u00e9\u00ea\7/\2\2\u00ea\u00eb\7\60\2"+
        "\2\u00eb\u00ec\7K\2\2\u00ec\u00ed\7P\2\2\u00ed\u00fb\7H\2\2\u00ee\u00ef"+
        "\7\60\2\2\u00ef\u00f0\7p\2\2\u00f0\u00f1\7c\2\2\u00f1\u00fb\7p\2\2\u00f2"+
        "\u00f3\7\60\2\2\u00f3\u00f4\7P\2\2\u00f4\u00f5\7c\2\2\u00f5\u00fb\7P\2"+
        "\2\u00f6\u00f7\7\60\2\2\u00f7\u00f8\7P\2\2\u00f8\u00f9\7C\2\2\u00f9\u00fb"+
        "\7P\2\2\u00fa\u008e\3\2\2\2\u00fa\u0092\3\2\2\2\u00fa\u0096\3\2\2\2\u00fa"+
        "\u009a\3\2\2\2\u00fa\u009f\3\2\2\2\u00fa\u00a4\3\2\2\2\u00fa\u00a9\3\2"+
        "\2\2\u00fa\u00ad\3\2\2\2\u00fa\u00b1\3\2\2\2\u00fa\u00b5\3\2\2\2\u00fa"+
        "\u00b8\3\2\2\2\u00fa\u00bb\3\2\2\2\u00fa\u00be\3\2\2\2\u00fa\u00c0\3\2"+
        "\2\2\u00fa\u00c2\3\2\2\2\u00fa\u00c4\3\2\2\2\u00fa\u00c6\3\2\2\2\u00fa"+
        "\u00c8\3\2\2\2\u00fa\u00ca\3\2\2\2\u00fa\u00cd\3\2\2\2\u00fa\u00d0\3\2"+
        "\2\2\u00fa\u00d3\3\2\2\2\u00fa\u00d7\3\2\2\2\u00fa\u00db\3\2\2\2\u00fa"+
        "\u00df\3\2\2\2\u00fa\u00e4\3\2\2\2\u00fa\u00e9\3\2\2\2\u00fa\u00ee\3\2"+
        "\2\2\u00fa\u00f2\3\2\2\2\u00fa\u00f6\3\2\2\2\u00fb\26\3\2\2\2\u00fc\u0102"+
        "\5\13\6\2\u00fd\u0101\5\13\6\2\u00fe\u0101\5\17\b\2\u00ff\u0101\4/\60"+
        "\2\u0100\u00fd\3\2\2\2\u0100\u00fe\3\2\2\2\u0100\u00ff\3\2\2\2\u0101\u0104"+
        "\3\2\2\2\u0102\u0100\3\2\2\2\u0102\u0103\3\2\2\2\u0103\30\3\2\2\2\u0104"+
        "\u0102\3\2\2\2\u0105\u0107\t\f\2\2\u0106\u0105\3\2\2\2\u0107\u0108\3\2"+
        "\2\2\u0108\u0106\3\2\2\2\u0108\u0109\3\2\2\2\u0109\32\3\2\2\2\u010a\u010c"+
        "\7\17\2\2\u010b\u010d\7\f\2\2\u010c\u010b\3\2\2\2\u010c\u010d\3\2\2\2"+
        "\u010d\u0110\3\2\2\2\u010e\u0110\7\f\2\2\u010f\u010a\3\2\2\2\u010f\u010e"+
        "\3\2\2\2\u0110\34\3\2\2\2\u0111\u0115\7%\2\2\u0112\u0114\n\4\2\2\u0113"+
        "\u0112\3\2\2\2\u0114\u0117\3\2\2\2\u0115\u0113\3\2\2\2\u0115\u0116\3\2"+
        "\2\2\u0116\36\3\2\2\2\u0117\u0115\3\2\2\2\37\2#+/\648@EKNRWY\\bfkmu}\177"+
        "\u008a\u00fa\u0100\u0102\u0108\u010c\u010f\u0115\2";

    /**
     * Deserialized once during class initialization; serializedATN, a constant expression of
     * concatenated literals, is already set at this point, and the block below needs this field to
     * be non-null.
     */
    public static final ATN atn =
        new ATNDeserializer().deserialize(serializedATN.toCharArray());
    static {
        // One slot per decision point in atn; if this block moved above the declaration of atn,
        // atn would still be null and class loading would fail with an exception.
        decisionToDFA = new DFA[atn.getNumberOfDecisions()];
        for (int i = 0; i < atn.getNumberOfDecisions(); i++) {
            // Each DFA starts empty, is tied to its decision state and numbered by decision index
            // i, and grows as the simulator caches predictions.
            decisionToDFA[i] = new DFA(atn.getDecisionState(i), i);
        }
    }
}
