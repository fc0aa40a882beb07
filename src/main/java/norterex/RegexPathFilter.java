/*
 * Excludes a path when any of a list of regular expressions finds a match anywhere in it, ignoring
 * the branch and whether the path is a directory.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Filter for object selection based on paths using regular expressions.
 */
public class RegexPathFilter extends PathFilter {
	@NotNull
	private final List patterns;

	/**
	 * Each string is compiled once here, so a malformed expression fails at construction with
	 * PatternSyntaxException. A null list gives no patterns, and then nothing is excluded.
	 */
	public RegexPathFilter(@Nullable List patternStrings) {
		if (patternStrings == null)
			patterns = Collections.emptyList();
		else {
			patterns = new ArrayList(patternStrings.size());
			for (Iterator iterator = patternStrings.iterator(); iterator.hasNext(); ) {
				String patternString = (String) iterator.next();
				patterns.add(Pattern.compile(patternString));
			}
		}
	}

	@Override
	public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
		// A path is excluded as soon as any pattern is found in it
		Iterator patternIterator = patterns.iterator();
		Pattern p;
		do {
			if (!patternIterator.hasNext())
				return false;
			p = (Pattern) patternIterator.next();
		} while (!matches(p, path));
		return true;
	}

	private boolean matches(@NotNull Pattern pattern, @NotNull String value) {
		Matcher matcher = pattern.matcher(value);
		// find() rather than matches(): the pattern "tmp" excludes "/a/tmp/b" unless the pattern
		// itself uses anchors.
		return matcher.find();
	}
}
