/*
 * Supplies display text for the highlighting settings. It builds a fixed table from TokenStyle to
 * a readable name once, when the class loads, and returns constant strings for the file-pattern
 * title, description and wildcard hint.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SyntaxStyleNames {
    private static final Map STYLE_NAMES;

    static {
        Map names = new HashMap();
        names.put(TokenStyle.ANNOTATION, "Annotation");
        names.put(TokenStyle.ATTRIB_NAME, "Attribute/Property Name");
        names.put(TokenStyle.ATTRIB_VALUE, "Attribute/Value Value");
        names.put(TokenStyle.COMMENT, "Comment");
        names.put(TokenStyle.PRAGMA, "Pragma, Preprocessor, Section Header");
        names.put(TokenStyle.KEYWORD, "Keyword");
        names.put(TokenStyle.LITERAL, "Literal");
        names.put(TokenStyle.PLAIN_TEXT, "Plain Text");
        names.put(TokenStyle.PUNCTUATION, "Punctuation");
        names.put(TokenStyle.IDENTIFIER, "Identifier");
        names.put(TokenStyle.STRING, "String");
        names.put(TokenStyle.TAG, "Tag");
        names.put(TokenStyle.TYPE, "Type");
        names.put(TokenStyle.INVALID, "Invalid");
        // The unmodifiable view stops the shared static table from being changed through
        // STYLE_NAMES once initialization is done.
        STYLE_NAMES = Collections.unmodifiableMap(names);
    }

    public static @NotNull String styleName(@NotNull TokenStyle tokenStyle) {
        // The map is declared without type parameters, so the looked-up value needs this cast back
        // to String.
        String name = (String) STYLE_NAMES.get(tokenStyle);

        return name;
    }

    public static String patternTitle() {
        return "File Pattern";
    }

    public static String patternDescription() {
        return "File patterns are used to determine file language, which is used for syntax coloring.";
    }

    public static String wildcardHint() {
        return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
    }
}
