/*
 * Highlights PHP mixed with markup. A fresh PhpLexer tokenizes the input, and classifyToken groups
 * its many token types into tag, comment, punctuation, plain text, literal, attribute, string,
 * keyword and identifier styles in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PhpHighlighter extends SyntaxHighlighterBase {
    public PhpHighlighter() {
        super("PHP");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A fresh lexer per call keeps any mode state from a previous input out of this one.
        return new PhpLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match PhpLexer's token types. Several types share one style through
        // fall-through; for example, types 3, 4, 10, 12, 14 and 25 all become PUNCTUATION. Types
        // 6, 9, 13, 17, 20, anything above 27 and EOF (-1) reach default and get no style.
        switch (token.getType()) {
            case 1:
            case 8:
            case 18:
                styleMap.setTokenStyle(token, TokenStyle.TAG);
                break;
            case 2:
            case 21:
            case 22:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
            case 4:
            case 10:
            case 12:
            case 14:
            case 25:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
            case 19:
                // Types 5 and 19 are given PLAIN_TEXT explicitly rather than being left unstyled
                // like the default cases.
                styleMap.setTokenStyle(token, TokenStyle.PLAIN_TEXT);
                break;
            case 7:
            case 24:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 11:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 15:
            case 16:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_VALUE);
                break;
            case 23:
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 26:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 27:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            default:
                break;
        }
    }
}
