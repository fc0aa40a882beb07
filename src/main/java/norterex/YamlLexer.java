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
        RuntimeMetaData.checkVersion("4.7.2", "4.7.2");
    }

    protected static final DFA[] decisionToDFA;
    protected static final PredictionContextCache sharedContextCache = new PredictionContextCache();
    public static String[] channelNames = new String[]{
        "DEFAULT_TOKEN_CHANNEL", "HIDDEN"
    };
    public static String[] modeNames = new String[]{
        "DEFAULT_MODE"
    };

    public static final String[] ruleNames = makeRuleNames();

    private static String[] makeRuleNames() {
        return new String[]{
            "String", "CharQuote", "CharDblQuote", "EscapeSequence", "IdentifierNonDigit",
            "Number", "Digit", "Punctuation", "PunctuationChar", "Keyword", "Identifier",
            "Whitespace", "Newline", "LineComment"
        };
    }

    private static String[] makeLiteralNames() {
        return new String[]{
        };
    }

    private static String[] makeSymbolicNames() {
        return new String[]{
            null, "String", "Number", "Punctuation", "Keyword", "Identifier", "Whitespace",
            "Newline", "LineComment"
        };
    }

    private static final String[] literalNames = makeLiteralNames();
    private static final String[] symbolicNames = makeSymbolicNames();
    public static final Vocabulary VOCABULARY = new VocabularyImpl(literalNames, symbolicNames);

    @Deprecated
    public static final String[] tokenNames;
    static {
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
        return tokenNames;
    }

    @Override
    public Vocabulary getVocabulary() {
        return VOCABULARY;
    }

    public YamlLexer(CharStream input) {
        super(input);
        _interp = new LexerATNSimulator(this, atn, decisionToDFA, sharedContextCache);
    }

    @Override
    public String getGrammarFileName() {
        return "YamlLexer.g4";
    }

    @Override
    public String[] getRuleNames() {
        return ruleNames;
    }

    @Override
    public String getSerializedATN() {
        return "";
    }

    @Override
    public String[] getChannelNames() {
        return channelNames;
    }

    @Override
    public String[] getModeNames() {
        return modeNames;
    }

    @Override
    public ATN getATN() {
        return atn;
    }

    public static final ATN atn =
        new ATNDeserializer().deserialize("".toCharArray());
    static {
        decisionToDFA = new DFA[atn.getNumberOfDecisions()];
        for (int i = 0; i < atn.getNumberOfDecisions(); i++) {
            decisionToDFA[i] = new DFA(atn.getDecisionState(i), i);
        }
    }
}
