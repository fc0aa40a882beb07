/*
 * Log chooser dialog in which the user picks exactly one commit. On OK, that commit is resolved
 * into a CheckoutTarget via CheckoutTarget.checkoutStatus. The dialog closes only when the
 * resolution consumer fires, and the resulting target is then available from getSelectedHolder.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for choosing a revision to check out.
 */
final class CheckoutDialog extends AbstractLogChooser {

	@NotNull
	private final ModelNode root;
	@NotNull
	private final CommandQueue commitSelection;
	private CheckoutTarget selectedHolder;

	public CheckoutDialog(@NotNull ModelNode root, @NotNull LogChooserContext repoContext,
						  @NotNull CommandQueue commitSelection, @NotNull DialogParent dialogParent) {
		super(root, "sgCheckout", CheckoutTexts.getTitle(), CheckoutTexts.getDescription(),
				DialogIcons.getCheckoutIcon(), repoContext, dialogParent);
		this.root = root;
		this.commitSelection = commitSelection;
		this.getOkAction().setText(CheckoutTexts.getButtonText());
		this.setHelpLabel(CheckoutTexts.getHeaderText());
		// Selecting the first row means a single selection exists from the start.
		this.getListPanel().selectFirst();
		this.restoreSize("git.checkout", 710, 520, repoContext.getUiContext());
	}

	@Override
	protected void setup(CommitListPanel panel) throws ValidationException {
		// Validation accepts only a single selected commit, which is what allows onOk to assert
		// the selection is non-null.
		panel.findSingleItem("Select exactly one commit to check out.");
	}

	@NotNull
	@Override
	protected Control createDialogArea(@NotNull Composite parent) {
		Control control = createPanel(parent);
		this.layoutToolbar(focusGroup);
		return control;
	}

	@Override
	protected void onOk() {
		CheckoutTarget.checkoutStatus(Assertions.assertNotNull(this.getListPanel().getSingleSelection()),
				this.root, this.commitSelection,
				(Consumer<CheckoutTarget>) (holder) -> {
			this.selectedHolder = holder;
			// super.onOk runs inside the consumer, so the dialog stays open if resolution never
			// delivers a target.
			super.onOk();
		});
	}

	/**
	 * Set only once onOk's resolution has delivered a target; read it after the dialog has closed.
	 */
	@NotNull
	public CheckoutTarget getSelectedHolder() {
		return this.selectedHolder;
	}
}
