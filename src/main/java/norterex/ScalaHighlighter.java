/*
 * Highlights Scala source. A fresh ScalaLexer tokenizes the input, and classifyToken maps each
 * recognised token type to a TokenStyle in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ScalaHighlighter extends SyntaxHighlighterBase {
    public ScalaHighlighter() {
        super("Scala");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so inputs share no lexer state.
        return new ScalaLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match ScalaLexer's token types. Types 9 and 10 both become COMMENT.
        // Types 7, 8, anything above 10 and EOF (-1) fall to default and get no style.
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
                styleMap.setTokenStyle(token, TokenStyle.TYPE);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 9:
            case 10:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            default:
                break;
        }
    }
}
