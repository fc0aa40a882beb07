/*
 * Highlights Swift source. A fresh SwiftLexer tokenizes the input, and classifyToken maps each
 * token's numeric type to one TokenStyle recorded in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class SwiftHighlighter extends SyntaxHighlighterBase {
    public SwiftHighlighter() {
        super("Swift");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so no lexer state is shared between inputs.
        return new SwiftLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match SwiftLexer's token types. Types 4 and 7 both become IDENTIFIER,
        // and types 10 and 11 both become COMMENT. Types 8, 9, anything above 11 and EOF (-1) fall
        // to default.
        switch (token.getType()) {
            case 1:
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 2:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 4:
            case 7:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.TYPE);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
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
