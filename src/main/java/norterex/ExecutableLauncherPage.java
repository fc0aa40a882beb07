/*
 * Action that, when run, asks the TaskRunner to open the preferences with no category chosen.
 * createPage labels it with the name and description from PreferenceTexts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExecutableLauncherPage extends ActionBase {
	private final TaskRunner runner;
	private final DialogParent context;

	public static ActionBase createPage(TaskRunner runner, DialogParent context) {
		ExecutableLauncherPage page;
		(page = new ExecutableLauncherPage(runner, context)).setText(PreferenceTexts.getCategoryName());
		page.setDescription(PreferenceTexts.getCategoryDescription());
		return page;
	}

	public ExecutableLauncherPage(@NotNull TaskRunner runner, @NotNull DialogParent context) {
		this.runner = runner;
		this.context = context;
	}

	@Override
	protected void runAction() {
		this.runner.openCategory(null, this.context);
	}
}
