/*
 * Wizard page where the user picks the Git executable. Edits in its executable field mark the
 * GitSetup model as changed. If no executable is given, verifyAndContinue asks for confirmation
 * and finishes through GitProceedAction. Otherwise it runs GitExecutableVerifier under a progress
 * dialog and hands it the onSuccess callback. setExecutable lets callers pre-fill the field.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitExecutableSetupPage extends SetupWizardPage
{
	private final GitExecutableField executableField = new GitExecutableField(false);
	private final BackgroundContext settings;
	private final DialogParent context;
	private final ProgressTaskRunner taskRunner;

	public GitExecutableSetupPage(
			@NotNull final GitSetup gitCore,
			@NotNull final BackgroundContext settings,
			@NotNull final ProgressTaskRunner taskRunner,
			@NotNull final DialogParent context)
	{
		// The page's model is the GitSetup, which is cast back from getModel wherever it is used.
		super(SetupTexts.getExecutableTitle(), gitCore);

		this.settings = settings;
		this.context = context;
		this.taskRunner = taskRunner;
	}

	@Override
	public String getTitle()
	{
		return SetupTexts.getExecutableDescription();
	}

	@Override
	@NotNull
	public Control createContents(@NotNull final Composite parent)
	{
		final Composite innerContainer = Widgets.createComposite(parent);

		// Any edit in the field sets the model's changed flag.
		final GridBuilder gridBuilder = executableField.createControls(//
				getWizardContext(), //
				context, //
				event -> ((GitSetup) getModel()).setChanged(true), //
				innerContainer);

		// The field's controls are placed in one tab order group before the grid layout is
		// applied.
		final TabOrderGroup focusGroup = TabOrderGroup.create();
		executableField.addTo(focusGroup);
		focusGroup.apply();

		gridBuilder.apply();
		return innerContainer;
	}

	@Override
	protected void verifyAndContinue(@NotNull final Runnable onSuccess)
	{
		final Path gitExecutable;
		final boolean relaxedVersionCheck;

		try
		{
			// Both values are read inside one try, so invalid input shows its error and the page
			// does not continue.
			gitExecutable = executableField.getExecutable();
			relaxedVersionCheck = executableField.isRelaxedVersionCheck();
		}
		catch (final InvalidInputException e)
		{
			InputErrors.show(e, context);
			// Do not go further
			return;
		}

		// Choosing Proceed runs GitProceedAction, which stores no executable and then calls
		// onSuccess.
		if (gitExecutable == null)
		{
			// Confirm that Git is necessary
			new ConfirmDialog("sgSetupExecutablesGitInstallationRequired", //
					SetupTexts.getExecutableTitle(),//
					"A Git installation is required to run " + RepositoryLabels.getLabelB() + ".",//
					"You may proceed without specifying the command line Git executable now, however only a very limited set of functions work in this case.\n\n"//
							+ "You can configure the executable in the preferences at a later time.",
					"Proceed", true, context).open(new GitProceedAction(this, relaxedVersionCheck, onSuccess));
			return;
		}

		// onSuccess is not run here; it is handed to the verifier, so moving on depends on the
		// verifier's outcome.
		taskRunner.runWithProgress("Please wait", "Verifying executable...",
				new GitExecutableVerifier(gitExecutable, relaxedVersionCheck, (GitSetup) getModel(), onSuccess, settings, new DialogCallback(context)));
	}

	@Override
	public Control getStatusControl()
	{
		return executableField.getControl();
	}

	public void setExecutable(@Nullable final Path executable, final boolean relaxedVersionCheck)
	{
		// A null executable leaves the field as it is. A non-null one replaces the field's
		// contents and sets an empty list of alternatives.
		if (executable != null)
		{
			executableField.setExecutable(executable, Collections.emptyList());
			executableField.setRelaxedVersionCheck(relaxedVersionCheck);
		}
	}
}
