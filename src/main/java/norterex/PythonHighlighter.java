/*
 * Highlights Python source. createLexer builds a fresh PythonLexer over the input, and
 * classifyToken maps each token's numeric type to one TokenStyle in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PythonHighlighter extends SyntaxHighlighterBase {
    public PythonHighlighter() {
        super("Python");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so state from one input never leaks into another.
        return new PythonLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match PythonLexer's token types. Every type from 1 to 9 is covered, and
        // types 2 and 3 share COMMENT. Anything above 9 and EOF (-1) fall to default and get no
        // style.
        switch (token.getType()) {
            case 1:
                styleMap.setTokenStyle(token, TokenStyle.PRAGMA);
                break;
            case 2:
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 4:
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 5:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 6:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 7:
                styleMap.setTokenStyle(token, TokenStyle.TYPE);
                break;
            case 8:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 9:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            default:
                break;
        }
    }
}
