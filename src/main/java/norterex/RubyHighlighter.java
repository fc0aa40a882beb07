/*
 * Highlights Ruby source. A fresh RubyLexer tokenizes the input, and classifyToken assigns a
 * TokenStyle in the StyleMap for each recognised token type.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class RubyHighlighter extends SyntaxHighlighterBase {
    public RubyHighlighter() {
        super("Ruby");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so separate inputs share no lexer state.
        return new RubyLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match RubyLexer's token types. Types 8 and 9 both become COMMENT. Types
        // 6, 7, anything above 9 and EOF (-1) reach default and get no style.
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
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 8:
            case 9:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            default:
                break;
        }
    }
}
