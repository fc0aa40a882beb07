package norterex;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.eclipse.swt.custom.StyledTextContent;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the lexer-based highlighters: runs the language's lexer over a whole document and lets
 * the subclass map each token type to a style. The highlighter stands for its language.
 */
abstract class SyntaxHighlighterBase implements Language {
    private final String name;

    protected SyntaxHighlighterBase(@NotNull String name) {
        this.name = name;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    protected abstract Lexer createLexer(CharStream input);

    protected abstract void classifyToken(Token token, StyleMap styleMap);

    /**
     * Styles per line and char of the document; text no token covers stays plain, characters
     * the lexer cannot match are skipped.
     */
    @NotNull
    public TokenStyle[][] highlight(@NotNull StyledTextContent document) {
        final StyleMap styleMap = new StyleMap(document);
        styleMap.reset();
        final Lexer lexer = createLexer(styleMap.getCharStream());
        lexer.removeErrorListeners();
        for (Token token = lexer.nextToken(); token.getType() != Token.EOF; token = lexer.nextToken()) {
            if (token.getStopIndex() >= token.getStartIndex()) {
                classifyToken(token, styleMap);
            }
        }
        return styleMap.getStyles();
    }

    @Override
    public String toString() {
        return name;
    }
}
