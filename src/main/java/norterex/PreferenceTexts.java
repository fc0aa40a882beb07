/*
 * Fixed English labels for the preferences action and dialog. getTitle reuses the category name.
 */
package norterex;

public final class PreferenceTexts {

	public static String getCategoryName() {
		return "Preferences";
	}

	public static String getTitle() {
		return getCategoryName();
	}

	public static String getCategoryDescription() {
		return "Edit the preferences.";
	}

	public static String getExecutableLabel() {
		return "Git Executable";
	}
}
