/*
 * Links a language to a comma-separated file-name pattern. Both the pattern and the tested name
 * are normalized before matching, and a null pattern is treated as empty.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SyntaxPattern {
	public static final PartAdapter ADAPTER = new PatternAdapter();

	String pattern;
    @NotNull
    final Language language;

    public SyntaxPattern(@NotNull Language lang) {
        language = lang;
    }

    @NotNull
    public Language getLanguage() {
        return language;
    }

	public boolean matches(String name) {
		// The pattern is parsed again on every call, so a change from setPattern takes effect
		// immediately.
		ListMatcher m = new ListMatcher(FileNameStrings.normalize(StringHelpers.nullToEmpty(pattern)), ',');
		return m.test(FileNameStrings.normalize(name));
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
