/*
 * Shows a certificate prompt to the user: the server address, the certificate's MD5 and SHA
 * fingerprints, two prompt texts and an icon, above an Accept and a Reject button. createContents
 * builds the information panel, which nests the icon-and-prompt panel, and the button bar, then
 * hands both to DialogLayout to arrange them in the shell. The defaultAccept flag chooses both the
 * icon and which button is the default.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class CertificateAcceptDialog extends Dialog
{
	/**
	 * Shown through FieldFactory in the prompt panel, under the first label from ResourceManager.
	 */
	private final String promptText;
	/**
	 * Shown under the second label from ResourceManager, below promptText.
	 */
	private final String promptHint;
	/**
	 * When true, the icon is DialogBase.ERROR and Reject is the default button; when false, the
	 * icon is DialogBase.QUESTION and Accept is the default.
	 */
	private final boolean defaultAccept;
	private final RepositoryUrl server;
	private final FingerprintRealm certificate;

	/**
	 * Called with the dialog's shell; the info panel is built before the buttons, and both are
	 * children of one content composite that DialogLayout fills.
	 */
	@Override
	protected void createContents(@NotNull final Shell shell)
	{
		final Composite contentComposite;

		contentComposite = Widgets.createComposite(shell);

		DialogLayout.apply(createInfoPanel(contentComposite), createButtons(contentComposite), contentComposite);
	}

	/**
	 * Builds the button bar and returns its built control; both buttons get a ButtonAction bound
	 * to this dialog.
	 */
	private Control createButtons(final Composite container)
	{
		final ButtonBar buttonBar;
		final Button     acceptButton;
		final Button     rejectButton;

		buttonBar    = new ButtonBar(container);
		acceptButton = buttonBar.addButton(
			new ButtonAction(this, "Accept", 2), ButtonKind.AFFIRMATION);
		rejectButton = buttonBar.addButton(
			new ButtonAction(this, "Reject", -1), ButtonKind.CANCEL);

		// Tab order runs from Accept to Reject because the buttons are added in that order before
		// the group is activated.
		final TabOrderGroup focus;

		focus = TabOrderGroup.create();
		focus.add(acceptButton);
		focus.add(rejectButton);
		focus.activate();

		setDefaultButton(defaultAccept ? rejectButton : acceptButton);

		return buttonBar.build();
	}

	/**
	 * Creates a composite holding three labelled fields (server, MD5 and SHA fingerprints) and,
	 * placed into it through the same GridBuilder, the icon-and-prompt panel from
	 * createFieldsPanel.
	 */
	private Composite createInfoPanel(final Composite container)
	{
		final Composite comp;

		comp = Widgets.createComposite(container);

		final LabelledText serverField;
		final LabelledText md5Field;
		final LabelledText shaField;

		serverField = LabelledText.create("Server", comp);
		serverField.setText(this.server.toString());
		md5Field    = LabelledText.create("MD5 fingerprint", comp);
		md5Field.setText(this.certificate.getMd5());
		shaField    = LabelledText.create("SHA fingerprint", comp);
		shaField.setText(this.certificate.getSha());

		final GridBuilder builder;

		// The builder calls set up the rows and columns first; the place calls after them put each
		// field and the nested panel into that grid.
		builder = GridBuilder.create(comp);
		builder.startRows();
		builder.columnSpacing();
		builder.grabExcess();
		builder.columns();
		builder.wrap();
		builder.columns();
		builder.wrap();
		builder.columns();
		builder.wrap();
		builder.columns();
		builder.place(serverField, 2, 0);
		builder.place(md5Field, 4, 0);
		builder.place(shaField, 6, 0);
		builder.place(createFieldsPanel(comp), 0, 0, 1, 3);

		return comp;
	}

	/**
	 * Creates the panel with the icon and the two prompt texts, laid out by its own GridBuilder.
	 */
	private Composite createFieldsPanel(final Composite container)
	{
		final Composite comp;

		comp = Widgets.createComposite(container);

		final Control iconWidget;
		final int     width;
		final Control firstWidget;
		final Control secondWidget;

		iconWidget   = DialogBase.createIcon(this.defaultAccept ? DialogBase.ERROR : DialogBase.QUESTION, comp);
		// The width passed to both prompt fields scales with the composite's width from
		// Composites.widthOf.
		width        = 500 * Composites.widthOf(comp);
		firstWidget  = FieldFactory.create(
			this.promptText, ResourceManager.getLabels().getFirstLabel(), width, comp);
		secondWidget = FieldFactory.create(
			this.promptHint, ResourceManager.getLabels().getSecondLabel(), width, comp);

		final GridBuilder builder;

		builder = GridBuilder.create(comp);
		builder.startRows();
		builder.rowSpacing();
		builder.grabExcess();
		builder.columns();
		builder.wrap();
		builder.indent();
		builder.place(iconWidget, 0, 0, 3, 1, true, true, false, true);
		builder.place(firstWidget, 0, 2);
		builder.place(secondWidget, 2, 2);

		return comp;
	}

	/**
	 * Stores the prompt texts, default choice, server and certificate for use when the contents
	 * are built.
	 */
	public CertificateAcceptDialog(
		@NotNull final String title,
		final String promptText, final String promptHint, final boolean defaultAccept,
		@NotNull final RepositoryUrl server, @NotNull final FingerprintRealm certificate, @NotNull final DialogParent parent)
	{
		super(SWT.DIALOG_TRIM | SWT.RESIZE, title, parent);

		this.promptText   = promptText;
		this.promptHint   = promptHint;
		this.defaultAccept = defaultAccept;
		this.server = server;
		this.certificate = certificate;

		final String dialogTitle;

		// The title given to super is then replaced with the text from SvnTexts.getSvnAuthTitle,
		// so that text is what the dialog shows.
		dialogTitle = SvnTexts.getSvnAuthTitle();
		setTitle(dialogTitle);
	}
}
