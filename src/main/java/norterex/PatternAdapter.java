/*
 * Converts syntax patterns to and from settings nodes. A pattern is stored as two strings:
 * "language" holds the language name and "pattern" holds the pattern text. Reading looks the name
 * up in LanguageRegistry. It gives null when either key is missing or the name is unknown, so such
 * entries are skipped and no partial pattern is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PatternAdapter implements PartAdapter {

    @Nullable
    public SyntaxPattern readPattern(@NotNull SettingsNode part) {
        String pattern = part.getString("pattern", null);
        if (pattern == null) {
            return null;
        }
        String lang = part.getString("language", null);
        if (lang == null) {
            return null;
        }
        // The stored name must match a registered language, because the pattern keeps the Language
        // object and not the name.
        Language language = LanguageRegistry.find(lang);
        if (language == null) {
            return null;
        }

        SyntaxPattern p = new SyntaxPattern(language);
        p.pattern = pattern;
        return p;
    }

    public void writePattern(@NotNull SyntaxPattern p, @NotNull SettingsNode part) {
        // Writing uses getName, which is the same name that readPattern later looks up.
        PartWriter.write("language", p.language.getName(), part);
        PartWriter.write("pattern", p.pattern, part);
    }

	@Override @Nullable public Object fromPart(@NotNull SettingsNode part) {
		return readPattern(part);
	}

    @Override
    public void toPart(@NotNull Object object, @NotNull SettingsNode part) {
        writePattern((SyntaxPattern) object, part);
    }
}
