package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that opens the preferences with no specific category selected.
 */
public final class ExecutableLauncherPage extends Action {
	private final TaskRunner runner;
	private final LanguageChoice context;

	/**
	 * Takes its label and description from PreferenceTexts.
	 */
	public static Action createPage(TaskRunner runner, LanguageChoice context) {
		ExecutableLauncherPage page;
		(page = new ExecutableLauncherPage(runner, context)).setText(PreferenceTexts.getCategoryName());
		page.setDescription(PreferenceTexts.getCategoryDescription());
		return page;
	}

	public ExecutableLauncherPage(@NotNull TaskRunner runner, @NotNull LanguageChoice context) {
		this.runner = runner;
		this.context = context;
	}

	@Override
	protected void runAction() {
		this.runner.openCategory(null, this.context);
	}
}
