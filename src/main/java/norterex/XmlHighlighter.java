/*
 * Highlights XML. A fresh XmlLexer tokenizes the input, and classifyToken groups its token types
 * into tag, comment, punctuation, plain text, literal and attribute name and value styles in the
 * StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class XmlHighlighter extends SyntaxHighlighterBase {
    public XmlHighlighter() {
        super("XML");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A fresh lexer per call keeps any mode state from an earlier document out of this one.
        return new XmlLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match XmlLexer's token types. Types 5, 8, 12, 16, anything above 18 and
        // EOF (-1) reach default and get no style. The other types up to 18 each land in one of
        // the groups below.
        switch (token.getType()) {
            case 1:
            case 7:
            case 17:
                styleMap.setTokenStyle(token, TokenStyle.TAG);
                break;
            case 2:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
            case 9:
            case 11:
            case 13:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 4:
            case 18:
                // Types 4 and 18 are given PLAIN_TEXT explicitly, unlike the default types, which
                // are left without a style.
                styleMap.setTokenStyle(token, TokenStyle.PLAIN_TEXT);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 10:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 14:
            case 15:
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_VALUE);
                break;
            default:
                break;
        }
    }
}
