/*
 * Highlights VHDL '93 source. createLexer builds a fresh Vhdl93Lexer over the input, and
 * classifyToken maps each recognised token type to one TokenStyle in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class Vhdl93Highlighter extends SyntaxHighlighterBase {
    public Vhdl93Highlighter() {
        super("VHDL '93");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so separate inputs share no state.
        return new Vhdl93Lexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match Vhdl93Lexer's token types. Types 8 and 9 both become COMMENT.
        // Types 6, 7, anything above 9 and EOF (-1) fall to default and get no style.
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
