/*
 * Provides the fixed display texts for compare options, including the whitespace, case,
 * line-ending and inner-line choices, along with section titles. Every method is static and
 * returns a literal string, so the class holds no state.
 */
package norterex;

public final class CompareLabels {
	/**
	 * Each call returns the same English literal, with no lookup or formatting.
	 */
	public static String ignoreNoWhitespace() {
		return "Ignore No Whitespace for Line Comparison";
	}

	public static String ignoreLeadingTrailingWhitespace() {
		return "Ignore Leading/Trailing Whitespaces for Line Comparison";
	}

	public static String ignoreAllWhitespace() {
		return "Ignore All Whitespaces for Line Comparison";
	}

	public static String ignoreCaseChange() {
		return "Ignore Case Change for Line Comparison";
	}

	public static String ignoreLineEndings() {
		return "Ignore Line-Ending Changes";
	}

	public static String innerLineComparison() {
		return "Inner-Line Comparison";
	}

	public static String general() {
		return "General";
	}

	public static String compare() {
		return "Compare";
	}

	public static String trimInnerLineChanges() {
		return "Trim equal start/end of Inner-Line changes";
	}

	public static String focusNextChange() {
		return "Focus next change after accepting change (Take Left/Take Right)";
	}
}
