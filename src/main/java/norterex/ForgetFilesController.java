package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Forgets the selected files in Mercurial.
 */
public final class ForgetFilesController
	extends ActionControllerBase {

	/**
	 * The removable states are taken over from LogAction.STATES.
	 */
	private static final Set REMOVABLE_STATES = LogAction.CHANGED_STATES;

	private final ForgetOperation operation;

	public ForgetFilesController(@NotNull ActionContext context,
								 @NotNull ForgetOperation operation,
								 @NotNull ActionHost menuCreator) {
		super(context, menuCreator);
		this.operation = operation;
		init();
	}

	/**
	 * Applicable if there is a selection whose files are all in removable states.
	 */
	protected boolean isApplicable(@NotNull ActionContext context) {
		FileSelection fileSelection = context.getFileSelection();
		// An empty selection is never applicable, and every selected file must be in a removable
		// state.
		return fileSelection.hasSelection() && fileSelection.containsAll(REMOVABLE_STATES);
	}

	/**
	 * Forget the selected files by forwarding to the forget operation.
	 */
	protected void runOperation(@NotNull ActionContext context) {
		// The repository must be present; canAdd-style checks in isApplicable make a selection a
		// precondition.
		DataSource repository = Assertions.checkNotNull(context.getFileSelection().getRepository());
		operation.run(repository, null, VcsType.HG, host.getTaskQueue(), host.getBrowserService());
	}

	@Override
	protected boolean accepts(@NotNull GenericNode genericNode) {
		return isApplicable((ActionContext)genericNode);
	}

	@Override
	protected void performOn(@NotNull Object obj) {
		runOperation((ActionContext)obj);
	}

}
