package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ShellScriptHighlighter extends SyntaxHighlighterBase {
    public ShellScriptHighlighter() {
        super("Shell Script");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so mode or state from an earlier script does not carry into this
        // one.
        return new ShellScriptLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match ShellScriptLexer's token types. Every type from 1 to 31 is
        // covered except 12 and 13, which fall to default along with anything above 31 and EOF
        // (-1), so those get no style.
        switch (token.getType()) {
            case 1:
                styleMap.setTokenStyle(token, TokenStyle.PRAGMA);
                break;
            case 2:
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
                styleMap.setTokenStyle(token, TokenStyle.KEYWORD);
                break;
            case 4:
            case 5:
            case 14:
            case 15:
            case 16:
            case 22:
            case 23:
            case 29:
                // Eight distinct token types (4, 5, 14, 15, 16, 22, 23, 29) share this style
                // through fall-through.
                styleMap.setTokenStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 6:
            case 7:
            case 8:
            case 17:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
                // Eleven token types share STRING here, so adding a type to this group only needs
                // one more case label.
                styleMap.setTokenStyle(token, TokenStyle.STRING);
                break;
            case 9:
            case 20:
                styleMap.setTokenStyle(token, TokenStyle.LITERAL);
                break;
            case 10:
            case 18:
            case 30:
                styleMap.setTokenStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 11:
            case 19:
                styleMap.setTokenStyle(token, TokenStyle.IDENTIFIER);
                break;
            default:
                break;
        }
    }
}
