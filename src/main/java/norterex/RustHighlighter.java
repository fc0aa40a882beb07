/*
 * Highlights Rust source. createLexer builds a fresh RustLexer over the input, and classifyToken
 * maps each token's numeric type to one TokenStyle recorded in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class RustHighlighter extends SyntaxHighlighterBase {
    public RustHighlighter() {
        super("Rust");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so no state carries over between inputs.
        return new RustLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match RustLexer's token types. Types 10 and 11 share COMMENT. Types 8,
        // 9, anything above 11 and EOF (-1) reach default and get no style from this method.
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
