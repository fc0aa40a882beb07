/*
 * Holds the file-name patterns that map names to languages, plus one colour setting per token
 * style, and reads and writes both under a settings node. Patterns are kept in list order in
 * memory and mirrored in the "entries" child list. reload makes sure each registered language has
 * a pattern, creating a default from its extensions. Lookups go through the list in order, so the
 * first matching pattern decides the language.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyntaxHighlightSettings {
	private final List patterns = new ArrayList();
	private final Map colors = new HashMap();
	private final SettingsNode store;	

	public SyntaxHighlightSettings(SettingsNode store) {
		this.store = store;
		patterns.addAll(store.getOrCreateChildList("entries").mapChildren(SyntaxPattern.ADAPTER));

		for (TokenStyle style : (List<TokenStyle>)TokenStyle.ALL) {
			// Colours are read under keys of the form "color-" + the style name, such as
			// "color-keyword".
			ColorSetting color = ColorSetting.load(store, "color-" + style.getName(), (ColorSetting)colors.get(style));
			colors.put(style, color);
		}
	}

	public void reload() {
		Map langMap = new HashMap();
		for (Object entry : patterns) {
			SyntaxPattern p = (SyntaxPattern)entry;
			// If several patterns share a language, the last one wins here, and only that one
			// survives the retainAll below.
			langMap.put(p.getLanguage(), p);
		}
		Set created = new HashSet();
		List<?> languages = LanguageRegistry.all();
		for (Object pair : languages) {
			Language lang = (Language)((Pair)pair).first;
			SyntaxPattern p = (SyntaxPattern)langMap.get(lang);
			if (p != null) {
				created.add(p);
			} else {
				p = new SyntaxPattern(lang);
				created.add(p);
				// Each registry entry pairs a language with its extension list. For example, the
				// extensions ["c", "h"] give the pattern "*.c, *.h".
				List<?> exts = (List<?>)((Pair)pair).second;
				StringBuilder patstr = new StringBuilder();
				for (Object ext : exts) {
					if (patstr.length() > 0) patstr.append(", ");
					patstr.append("*.").append((String)ext);
				}
				p.setPattern(patstr.toString());
				patterns.add(p);
				// Only newly created defaults are appended to the stored entries; patterns that
				// were already present are not written again.
				SyntaxPattern.ADAPTER.toPart(p, store.getOrCreateChildList("entries").addNode());
			}
		}
		// Only the patterns chosen above remain, so patterns whose language is no longer
		// registered are dropped from memory.
		patterns.retainAll(created);
	}

	@Nullable public Language findLanguage(@Nullable String name) {
		if (name == null) {
			return null;
		}
		for (Object entry : patterns) {
			SyntaxPattern p = (SyntaxPattern)entry;
			if (p.matches(name)) {
				return p.getLanguage();
			}
		}
		return null;
	}

	@Nullable public Language findSharedLanguage(@Nullable String oldName, @Nullable String newName) {
		if (oldName != null && newName != null) {
			Language l1 = findLanguage(oldName);
			Language l2 = findLanguage(newName);
			// Gives a language only when both names resolve to the same one; if either name has no
			// match, the result is null.
			return l1 == l2 ? l1 : null;
		}
		return null;
	}

	@NotNull public ColorSetting getColor(TokenStyle style, ColorSetting defaultColor) {
		ColorSetting col = (ColorSetting)colors.get(style);
		return col != null ? col : defaultColor;
	}

	/**
	 * Returns the live list, so changes made by callers affect later lookups but are not written
	 * to the store.
	 */
	public List getPatterns() {
		return patterns;
	}

	public void setPatterns(List newPatterns) {
		CollectionUtils.replaceContents(patterns, newPatterns);
		// Both the in-memory list and the stored "entries" list are replaced, so the two stay in
		// step.
		store.getOrCreateChildList("entries").setChildrenFrom(newPatterns, SyntaxPattern.ADAPTER);
	}
}
