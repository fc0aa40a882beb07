/*
 * Supplies fixed setup texts, two of them built around the application name from RepositoryLabels,
 * such as "Setup " followed by that name.
 */
package norterex;

final class SetupTexts {
	public static String getExecutableTitle() {
		return "Git Executable";
	}

	public static String getExecutableDescription() {
		return RepositoryLabels.getApplicationName() + " requires compatible Git installations on your system. Please specify the paths to your 'git' executable.";
	}

	public static String getSetupTitle() {
		return "Setup " + RepositoryLabels.getApplicationName();
	}
}
