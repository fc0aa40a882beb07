package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class VHighlighter extends SyntaxHighlighterBase {
    public VHighlighter() {
        super("V");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so inputs share no lexer state.
        return new VLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match VLexer's token types. Types 1 and 7 share TAG, types 4 and 9
        // share PUNCTUATION, and types 12 and 13 share COMMENT. Types 10, 11, anything above 14
        // and EOF (-1) reach default and get no style.
        switch (token.getType()) {
            case 1:
            case 7:
                styleMap.setTokenStyle(token, TokenStyle.TAG);
                break;
            case 2:
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 4:
            case 9:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.TYPE);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 8:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 12:
            case 13:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 14:
                styleMap.setTokenStyle(token, TokenStyle.PRAGMA);
                break;
            default:
                break;
        }
    }
}
