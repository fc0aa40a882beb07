/*
 * Highlights YAML. createLexer builds a fresh YamlLexer over the input, and classifyToken maps
 * each recognised token type to a single TokenStyle in the StyleMap.
 */
package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class YamlHighlighter extends SyntaxHighlighterBase {
    public YamlHighlighter() {
        super("Yaml");
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        // A new lexer per call, so separate inputs share no lexer state.
        return new YamlLexer(input);
    }

    @Override
    protected void classifyToken(Token token, StyleMap styleMap) {
        // The numbers must match YamlLexer's token types. Only type 8 maps to COMMENT. Types 6, 7,
        // anything above 8 and EOF (-1) fall to default and get no style here.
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
                styleMap.setTokenStyle(token, TokenStyle.COMMENT);
                break;
            default:
                break;
        }
    }
}
