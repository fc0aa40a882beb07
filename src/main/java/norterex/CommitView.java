package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subview providing the commit panel, including the commit message, the commit
 * button, and the panel with the commit options.
 */
public final class CommitView {

	private static final JdkLogger log = LoggerFactory.getLogger("commit.notes");

	// external stuff
	private final RepoHistory repoHistory;
	private final ViewRefresher filterSettings;
	private final BackgroundContext templates;
	final CommitViewContext context;
	final RepositoryLevelServices settings;
	private final IconProvider menuKeys;
	private final Shell shell;
	final DialogParent uiContext;

	@NotNull
	final CommitMessages commitMessages;
	
	private final ObjectChangeListener listener;

	// "widget" UI
	Composite panel;
	private CommitMessageEditor messageEditor;
	Composite optionsPanel;
	AgreementEditor amendCheck;
	AgreementEditor squashCheck;
	AgreementEditor signoffCheck;
	AgreementEditor bypassHookCheck;
	ClickableIconLabel authorLink;

	Button commitButton;
	private ActionBase commitAction;

	@Nullable
	FileNode root;
	@Nullable
	String lastMessage;
	@Nullable
	String selectedEntry;
	private boolean messageEdited;
	private boolean defaultButtonEnabled;

	/**
	 * Set only while showMessage writes text into the editor, so the change listener can tell
	 * those writes apart from user edits.
	 */
	private boolean updatingMessage;
	
	GenericNode amendState;

	private Predicate filter;

	/**
	 * Reflects User preference to show/hide the sign-off, bypass hook and author items.
	 */
	boolean optionsVisible;
	
	/**
	 * Constructs the widget.
	 */
	public CommitView(@NotNull CommitMessages commitMessages, RepoHistory repoHistory,
			@NotNull ViewRefresher filterSettings, BackgroundContext templates,
								  CommitViewContext context, RepositoryLevelServices setting, IconProvider menuKeys,
									  @NotNull Shell shell, @NotNull DialogParent uiContext) {
		this.commitMessages = commitMessages;
		this.repoHistory = repoHistory;
		this.filterSettings = filterSettings;
		this.templates = templates;
		this.context = context;
		this.settings = setting;
		this.menuKeys = menuKeys;
		this.shell = shell;
		this.uiContext = uiContext;

		// The listener is kept in a field so that removeListener unregisters the same instance
		// that was added.
		listener = changed -> onCommitSelected((RootedRepository) changed);
		commitMessages.addListener(listener);

		// The preference is stored by setOptionsVisible; the options stay hidden when it has never
		// been set.
		optionsVisible = setting.getPreferences().getBoolean("commitView.optionsVisible", false);
	}

	/**
	 * Constructs the commit panel.
	 *
	 * @param filterSettings The supplier handed on to the message editor
	 * @param parent         The parent composite
	 * @return The Control created
	 */
	public Control createControl(Supplier filterSettings, Composite parent) {
		panel = Widgets.createComposite(parent);
		messageEditor = new CommitMessageEditor(null,
								false, 100, context.getCommitInfo().getTextSettings(), uiContext, panel);
		// The editor stays read-only until updateRoot receives a non-null root.
		messageEditor.setEditable(false);
		messageEditor.installLineGuides(this.filterSettings, () -> filter);
		messageEditor.setExcludedWords(filterSettings);
		messageEditor.addChangeListener(changeEvent -> {
			// Changes made by showMessage are not treated as edits, but the commit action is
			// refreshed for every change.
			if (!updatingMessage) {
				onMessageChanged();
			}
			commitAction.refresh();
		});
		StyledText messageText = messageEditor.getTextWidget();
		HeadMessageLoader headMessageLoader = new CommitHeadMessageLoader(this, context.getHistory(),
																				  templates, this.repoHistory, shell, this.uiContext);
		headMessageLoader.addHotKey(messageText);
		
		optionsPanel = Widgets.createComposite(panel);
		optionsPanel.setLayout(new FillLayout());
		
		amendCheck = new AgreementEditor(CommitMenuNames.getAmendDescription(), optionsPanel);
		headMessageLoader.bindAutoLoad(amendCheck);
		squashCheck = new AgreementEditor("Create simple commit ('squash')", panel);
		// Shown only once setRoot sees a STANDARD root.
		squashCheck.setVisible(false);
		signoffCheck = new AgreementEditor("Add 'Signed-off-by' signature", panel);
		signoffCheck.setVisible(optionsVisible);
		bypassHookCheck = new AgreementEditor("Bypass commit hook", panel);
		bypassHookCheck.setVisible(optionsVisible);
		authorLink = new ClickableIconLabel(menuKeys, MenuKeys.DEFAULT_ICON, panel);
		authorLink.setClickAction(() -> {
			if (root == null) return;
			RelocateRepositoryAction.show(root, true, uiContext);
		});
		// The author link is enabled or disabled rather than hidden; CommitViewLayout checks
		// isEnabled to decide whether to place it.
		authorLink.getControl().setEnabled(optionsVisible);
		
		TabOrderGroup group = TabOrderGroup.create();
		amendCheck.addToFocusGroup(group);
		squashCheck.addToFocusGroup(group);
		signoffCheck.addToFocusGroup(group);
		bypassHookCheck.addToFocusGroup(group);
		group.build();

		commitAction = createCommitAction(messageText);
		commitAction.refresh();
		commitButton = MenuItemFactory.createButton(commitAction, panel);

		// draw a separator line below the message text
		panel.addListener(SWT.Paint, event -> {
			Rectangle size = messageText.getBounds();
			event.gc.setBackground(BorderedComposite.getBorderColor((Control) messageText));
			event.gc.fillRectangle(0, size.height, size.width, 1);
		});

		// Installed last because the layout measures the checkboxes, options panel and commit
		// button through this view's fields.
		panel.setLayout(new CommitViewLayout(this, messageText, panel));

		return panel;
	}

	/**
	 * Adds the commit view specific items to the given menu.
	 */
	public void addMenuItems(@Nullable LogChooserContext chooserContext,  ActionMenuBuilder menu) {
		if (root == null) {
			menu.addLabel("No history available");
			return;
		}

		if (chooserContext != null) {
			menu.addItem(new SelectFromLogItem(this, "Select from Log", chooserContext));
		}
		ActionBase jiraAction = createJiraAction();
		if (jiraAction != null) {
			menu.addItem(jiraAction);
		}

		menu.refreshEmptyState();
		menu.addItem(new MoreOptionsItem(this,"More options"));
		menu.refreshEmptyState();
		
		List<String> messages = commitMessages.getMessageHistory(root);
		boolean hasEntry = false;
		if (messages.size() > 0) {
			for (String message : messages) {
				// The entry matching the current message is listed but cannot be selected again;
				// finding it marks that the current message is in the history.
				boolean selectable = !message.equals(selectedEntry);
				if (!selectable) {
					hasEntry = true;
				}
				menu.addItem(new SelectEntryItem(this, message, selectable));
			}
		} else {
			menu.addLabel("<no entry>");
		}
		menu.refreshEmptyState();
		// Forget receives null, and so is disabled, unless the current message is one of the
		// history entries.
		menu.addItem(new ForgetItem(root, commitMessages, hasEntry ? selectedEntry : null));
		menu.addItem(new ResetToDefaultItem(root, commitMessages, !Objects.equals(lastMessage,
														CommitMessages.getDefaultMessage(root))));
		menu.addItem(new ClearHistoryItem(root, commitMessages));
	}

	/**
	 * @return the control providing the commit message
	 */
	@NotNull
	public Control getMessageControl() {
		return messageEditor.getControl();
	}

	/**
	 * @return the option checkbox controls and the commit button
	 */
	@NotNull
	public Set getActionControls() {
		return Set.of(
				squashCheck.getControl(),
				signoffCheck.getControl(),
				bypassHookCheck.getControl(),
				amendCheck.getControl(),
				commitButton);
	}

	/**
	 * Setter for whether the button should be set as the shell default or not.
	 *
	 * @param enabled Whether this panel should provide the shell default
	 *                button or not
	 */
	public void setDefaultButtonEnabled(boolean enabled) {
		// Repeating the same value does not touch the shell's default button.
		if (enabled == defaultButtonEnabled)
			return;
		defaultButtonEnabled = enabled;
		updateDefaultButton();
	}

	/**
	 * Update whether the commit button is set as the shell default according to
	 * defaultButtonEnabled and visibility. Only sets the default button if
	 * defaultButtonEnabled is true and the button is visible, or resets it to
	 * null if the commit button is already the default.
	 */
	public void updateDefaultButton() {
		if (defaultButtonEnabled && commitButton.isVisible())
			shell.setDefaultButton(commitButton);
		else if (shell.getDefaultButton() == commitButton) 
			shell.setDefaultButton(null);
	}

	/**
	 * Sets the state that decides whether the amend option is offered. May
	 * only be set once.
	 *
	 * @param state The state to consult
	 */
	public void setCommitState(@NotNull GenericNode state) {
		// amendState must be set before setRoot is called with a non-null root, because setRoot
		// consults amendState.isBusy().
		Assertions.assertTrue(amendState == null);
		amendState = state;
	}

	/**
	 * @param root The root node for the area to be modified with this commit
	 */
	public void setRoot(@Nullable FileNode root) {
		updateRoot(root);
		// Amend is never offered for STANDARD or SUBMODULE roots; it is unchecked there so that a
		// stale checked state does not remain.
		boolean implicitCommit = root != null && (root.getRootType() == RootType.STANDARD || root.getRootType() == RootType.SUBMODULE);
		setSquash(root != null && root.getRootType() == RootType.STANDARD);

		amendCheck.setVisible(root != null && !amendState.isBusy() && !implicitCommit);
		if (implicitCommit)
			amendCheck.setChecked(false);

		commitAction.refresh();
	}

	/**
	 * Removes the listener registered at the commit messages store.
	 */
	public void removeListener() {
		commitMessages.removeListener(listener);
	}

	/**
	 * Shows or hides the squash option and relayouts the panel if it changed.
	 */
	private void setSquash(boolean squash) {
		// Skips relayout and redraw when visibility is unchanged.
		if (squashCheck.isVisible() == squash)
			return;
		squashCheck.setVisible(squash);
		panel.requestLayout();
		panel.redraw();
	}

	final void setOptionsVisible(boolean visible) {
		if (optionsVisible == visible)
			return;

		optionsVisible = visible;
		settings.getPreferences().setBoolean("commitView.optionsVisible", visible);
		signoffCheck.setVisible(visible);
		bypassHookCheck.setVisible(visible);
		authorLink.getControl().setEnabled(visible);
		panel.requestLayout();
		panel.redraw();
	}

	/**
	 * @param control The text view control of the commit message
	 * @return The commit action item
	 */
	private ActionBase createCommitAction(Control control) {
		return new CommitActionItem(this, "Commit", control);
	}

	/**
	 * A hidden checkbox counts as off even if it is still checked.
	 */
	static boolean isOptionEnabled(AgreementEditor checkbox) {
		return checkbox.isVisible() && checkbox.isChecked();
	}

	/**
	 * Takes over the message and stores it for the current root.
	 *
	 * @param message The message as currently on display
	 */
	void applyMessage(String message) {
		// lastMessage keeps null for an empty message, while the store receives the text exactly
		// as shown.
		lastMessage = StringHelpers.emptyToNull(message);
		// Marks that this message must be saved for the old root when the root changes.
		messageEdited = true;
		showMessage(message);
		if (!messageEditor.hasFocus()) {
			messageEditor.focus();
		}
		if (root != null) {
			commitMessages.storeMessage(root, message);
		}
	}

	/**
	 * Called if the message in the editor is changed other than through
	 * showMessage.
	 */
	private void onMessageChanged() {
		String newMessage = messageEditor.getMessage();
		if (Objects.equals(newMessage, lastMessage))
			return;
		applyMessage(newMessage);
	}

	/**
	 * @return The Jira action item, if any
	 */
	@Nullable
	private ActionBase createJiraAction() {
		if (root == null)
			return null;
		BugtrackerHost host = context.getCommitInfo().getBugtracker();
		if (host == null)
			return null;
		// The Jira item is offered only when credentials are stored for this root's key and a bug
		// tracker host is configured.
		JiraCredentials credentials = (JiraCredentials) Lookup.lookup(root.getKey()).value;
		if (credentials == null)
			return null;
		JiraClient client = JiraClient.create(credentials.getLogin(), credentials.getToken(), host, uiContext);
		return new JiraSelectItem(this, Messages.getMessage("Select from JIRA"), client);
	}

	/**
	 * @param newRoot The new root provided for the view
	 */
	private void updateRoot(@Nullable FileNode newRoot) {
		// Must run on the UI thread because it updates widgets.
		ResourceManager.assertUiThread();

		// Compared by identity, so passing the same node again does nothing.
		if (newRoot == root) return;
		FileNode oldRoot = root;

		root = newRoot;
		log.debug("root changed " + oldRoot + " -> " + newRoot);
		
		// The filter is rebuilt before showMessage, which uses it to compute selectedEntry.
		filter = FilterFactory.createFilter(newRoot);
		
		// Saves the edited text under the old root before lastMessage is replaced for the new one.
		if (oldRoot != null && messageEdited) {
			commitMessages.storeMessage(oldRoot, lastMessage);
		}

		// With no root, the editor becomes read-only and its text is left unchanged.
		if (newRoot == null) {
			messageEditor.setEditable(false);
			return;
		}
		lastMessage = StringHelpers.emptyToNull(CommitMessages.getMessageOrLog(newRoot, commitMessages));
		messageEdited = false;
		showMessage(lastMessage);
		messageEditor.setEditable(true);

		ConfigAccessor settings = newRoot.getConfig();
		String authorName = ConfigKey.USER_NAME.get(settings);
		String authorEmail = ConfigKey.USER_EMAIL.get(settings);
		// Shows "name <email>", only the name when no email is set, or "No name configured." when
		// no name is set.
		authorLink.setToolTip(authorName != null ? authorName + (authorEmail != null ? " <" + authorEmail + ">" : "") : "No name configured.");
		authorLink.setLinkText(authorEmail);

		// Sign-off author info is reloaded only when the path or the remote name differs from the
		// old root.
		if (oldRoot == null || !Objects.equals(oldRoot.getPath(), newRoot.getPath())
				|| !Objects.equals(oldRoot.getRemoteName(), newRoot.getRemoteName())) {
			signoffCheck.setAuthorInfo(Lookup.lookup(newRoot));
		}
	}

	/**
	 * Called if the stored commit messages of a repository change.
	 *
	 * @param repository The repository whose messages changed
	 */
	private void onCommitSelected(RootedRepository repository) {
		// Runs asynchronously against the text widget, so root and lastMessage are read when the
		// task runs.
		ResourceManager.runAsync(() -> {
			if (root == null)
				return;
			if (ClientConfig.matches(root, repository)) {
				String message = StringHelpers.emptyToNull(CommitMessages.getMessageOrLog(root, commitMessages));
				// An unchanged stored message leaves messageEdited as it is.
				if (Objects.equals(message, lastMessage)) return;
				lastMessage = message;
				// The text comes from the store, so there is nothing to write back on the next
				// root change.
				messageEdited = false;
				showMessage(message);
			}
		}, messageEditor.getTextWidget());
	}

	/**
	 * Apply the supplied message to the comment field.
	 */
	private void showMessage(@Nullable String message) {
		// null is shown as an empty editor.
		message = StringHelpers.nullToEmpty(message);
		selectedEntry = FilterFactory.applyFilter(message, filter);
		// Identical text is not set again, so no change event is fired.
		if (messageEditor.getMessage().equals(message)) return;
		updatingMessage = true;
		// The finally block resets the flag, so an exception in setText cannot leave user edits
		// ignored.
		try {
			messageEditor.setText(message);
		} finally {
			updatingMessage = false;
		}
	}
}
