/*
 * Highlights Objective-C source. The base class receives the language label, createLexer builds a
 * fresh ObjectiveCLexer over the input, and classifyToken turns each token's numeric type into one
 * TokenStyle entry in the supplied StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ObjectiveCHighlighter extends SyntaxHighlighterBase {
    public ObjectiveCHighlighter() {
        super("Objective-C");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer is built on every call, so no lexer state carries over from one input to the
        // next.
        return new ObjectiveCLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The case numbers must match ObjectiveCLexer's token types. Types 8 and 9, anything above
        // 11, and ANTLR's EOF type of -1 all reach default, so this method sets no style for them.
        switch (token.getType()) {
            case 1:
                styleMap.setTokenStyle(token, TokenStyle.PRAGMA);
                break;
            case 2:
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 4:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.TYPE);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 7:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 10:
            case 11:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            default:
                break;
        }
    }
}
