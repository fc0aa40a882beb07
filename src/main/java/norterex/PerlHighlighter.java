/*
 * Highlights Perl source. createLexer builds a fresh PerlLexer over the input, and classifyToken
 * maps each token's numeric type to a single TokenStyle in the StyleMap it is given.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PerlHighlighter extends SyntaxHighlighterBase {
    public PerlHighlighter() {
        super("Perl");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer is built per call, so separate inputs never share lexer state.
        return new PerlLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match PerlLexer's token types. Types 9 and 10 share the COMMENT style.
        // Types 7, 8, anything above 10 and EOF (-1) reach default and receive no style.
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
