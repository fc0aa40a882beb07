/*
 * Highlights properties files. A fresh PropertiesLexer tokenizes the input, and classifyToken
 * styles only four token types: comment, attribute name, punctuation and attribute value.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PropertiesHighlighter extends SyntaxHighlighterBase {
    public PropertiesHighlighter() {
        super("Properties");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so inputs do not share lexer state.
        return new PropertiesLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match PropertiesLexer's token types. Types 2, 5, 6, anything above 7
        // and EOF (-1) reach default and get no style here.
        switch (token.getType()) {
            case 1:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 4:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 7:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_VALUE);
                break;
            default:
                break;
        }
    }
}
