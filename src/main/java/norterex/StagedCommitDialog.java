/*
 * Lets the user commit either the staged changes (leftSource) or the local working-tree changes
 * (rightSource) of a Git repository, with a message, amend, merge, sign-off and hook options, and
 * optionally push afterwards. Each source fills its own SelectableChangeTable, and two
 * ChoiceEditors decide which table the treeContainer shows and thus which files are the commit
 * target. On commit, prepareCommit copies the widget state into plain fields. It then runs the
 * merge and amend confirmations in that order, the optional push and commit workflow, and finally
 * the base class's performCommit. The caller reads the captured fields through the getters, which
 * are only meaningful after that capture.
 */
package norterex;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class StagedCommitDialog extends SettingsDialog implements ObjectChangeListener, EditorListener {

    /**
     * Filled into the staged table; rightSource is filled into the local table and also tells
     * whether unstaged changes exist.
     */
    private final CommitChangeList leftSource;
    private final CommitChangeList rightSource;
    /**
     * When true, fillSelection drops or deselects missing and untracked entries according to the
     * amend options' include flags.
     */
    private final boolean filterSelection;
    private final boolean mergeMode;
    /**
     * Decides how the local table's control is created and how fillSelection hands items to the
     * tables.
     */
    private final boolean selectAll;
    private final String initialMessage;
    private final CommitMessages context;
    private final BugtrackerHost commitOptions;
    private final Preferences preferences;
    private final Workbench workbench;
    private final AmendOptions statusProvider;
    private final LogChooserContext repoInfo;
    private final ComparisonController listener;

    final CommitTreePanel fileList;
    final FileNode focusedFile;

    private final CommitAmendChecker confirmer;
    private final ActionBase pushCommitButton;
    private final CommitRequest pushSupport;

    /**
     * Stays null unless mergeMode, so every use checks for null first.
     */
    private RadioChoice mergeCommitToggle;

    private ChoiceEditor stagedTree;
    private ChoiceEditor localTree;
    private ContainerPanel treeContainer;
    private Label countLabel;

    private SelectableChangeTable stagedModel;
    private SelectableChangeTable localModel;
    private Control stagedControl;
    private Control localControl;

    private AgreementEditor amendToggle;
    private OptionsSection optionsSection;

    private AgreementEditor signOffCheckbox;
    private AgreementEditor bypassHookCheckbox;

    /**
     * Fixed to the US locale, so a count of 1234 shows as "1,234" whatever the system locale is.
     */
    private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * This field and those below are captured by prepareCommit and read through the getters once
     * the commit is confirmed.
     */
    private PathSet commitTarget;
    boolean localSelected;
    boolean pendingSubset;
    @Nullable
    private String messageText;
    private boolean amending;
    private CommitPush pushTask;
    private boolean mergeSelected;
    private boolean signOff;
    private boolean bypassHook;

    public StagedCommitDialog(@NotNull final CommitChangeList leftSource,
                         @NotNull final CommitChangeList rightSource,
                         final boolean filterSelection,
                         final boolean mergeMode,
                         final boolean selectAll,
                         @Nullable final String initialMessage,
                         final boolean signOff,
                         @NotNull final CommitMessages context,
                         @NotNull final List pages,
                         @NotNull final CommitDialogContext dialogContext,
                         @NotNull final ComparisonController listener,
                         @Nullable final FileNode focusedFile,
                         @Nullable final CommitRequest commitMessageArea,
                         @NotNull final CommitAmendChecker confirmer,
                         @NotNull final Preferences preferences,
                         @NotNull final Workbench workbench,
                         @NotNull final DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "sgCommit", "Commit local or staged changes", "Select the files you want to commit and provide a commit message.", Icons.getCommitIcon(), parent);

        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.filterSelection = filterSelection;
        this.mergeMode = mergeMode;
        this.selectAll = selectAll;
        this.initialMessage = initialMessage;
        this.signOff = signOff;
        this.context = context;
        this.commitOptions = dialogContext.getBugtrackerHost();
        this.preferences = preferences;
        this.workbench = workbench;
        this.statusProvider = dialogContext.getAmendOptions();
        this.listener = listener;
        this.focusedFile = focusedFile;
        this.confirmer = confirmer;
        this.pushSupport = commitMessageArea;

        // The log chooser context is required: its root supplies the window's repository info, and
        // its task runner and log state are used by the message loader and the commit workflow.
        this.repoInfo = Assertions.require(dialogContext.getLogChooserContext());
        this.fileList = CommitTreeFactory.create(null, focusedFile, dialogContext, pages, this.getDialogParent());

        setTitle(Messages.getTitle());
        setupWindow("git.commit", 630, 550, repoInfo.getRoot().getRepositoryInfo());
        getOkAction().setLabel(Messages.getOkLabel());

        pushCommitButton = new CommitAndPushAction(this, commitMessageArea);
        pushCommitButton.setLabel("Commit & Push");
        // Refreshes the button's enabled state right after its label is set, before any selection
        // change can do it.
        pushCommitButton.refreshState();
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull final Composite parent) {
        final Composite area = Widgets.createComposite(parent);

        // create the split pane first and set the weights
        final SplitPane splitPane = Widgets.createSplitPane(area);
        // The ratio is set while the pane has no children yet; SplitPane defers it to a Resize
        // event, and with two parts it gives weights 500 and 500.
        splitPane.setRatio(0.5);

        // Must run before anything below, because it creates the tables and tree choosers that the
        // selection provider, the change listener and the validators use.
        createTreeArea(splitPane);

        // This local variable shadows the comparison controller field inside this method;
        // bindAutoLoad and addHotKey below act on the message loader.
        final HeadMessageLoader listener = new CommitDialogMessage(this, this.workbench, this.repoInfo.getTaskRunner(), this.repoInfo.getLogState(), this.getShell(), this.getDialogParent());
        // Evaluated lazily, so it always returns the selection of the table shown at the time of
        // the call.
        final Supplier selectionProvider = () -> DataSourceImpl.fromSelection(activeModel().getSelectedFiles().getItems());
        this.fileList.init(selectionProvider, this.preferences, splitPane);

        final ToolTipProvider secondary = new ToolTipProvider();
        final String reason = this.confirmer.getBlockReason();
        this.amendToggle = new AgreementEditor(Messages.getAmendLabel(), secondary, area);
        secondary.setText(reason);
        // A non-null block reason disables amending and is shown as the tooltip; prepareCommit
        // only amends when the toggle is enabled as well as selected.
        if (reason != null) {
            this.amendToggle.setEnabled(false);
        }

        if (mergeMode) {
            mergeCommitToggle = RadioChoice.create("Create", "Merge commit (multiple parents)", "Simple commit (one parent, \"squash\")", false, area);
            mergeCommitToggle.setSelected(false);
        }

        this.optionsSection = new OptionsSection("More Options", area, this);
        final Composite optionsPanel = createOptionsPanel(area);
        // createOptionsPanel creates the sign-off and hook checkboxes, which must exist before
        // their validators are set below.
        this.optionsSection.setContent(optionsPanel);

        if (focusedFile != null) {
            // setInitialMessage is called again further down with the constructor's message.
            fileList.setInitialMessage(CommitMessages.getMessageOrLog(focusedFile, context));
        }

        fileList.addListener(this);
        listener.bindAutoLoad(amendToggle);
        localModel.setChangeListener(this);
        if (mergeCommitToggle != null) {
            mergeCommitToggle.addListener(this);
        }
        listener.addHotKey(fileList.getControl());

        // Here the file list's hint takes precedence over the selection hint.
        showMessageHint(fileList.getHint(), validateSelection());
        updateCountLabel();

        stagedTree.setValidator(validator);
        localTree.setValidator(validator);
        fileList.setValidator(validator);
        amendToggle.setValidator(validator);
        if (mergeCommitToggle != null) {
            mergeCommitToggle.setValidator(validator);
        }
        signOffCheckbox.setValidator(validator);
        bypassHookCheckbox.setValidator(validator);

        fileList.setInitialMessage(initialMessage);

        final GridBuilder builder = GridBuilder.create(area, true);
        builder.newRow();
        builder.expandHorizontal();
        builder.grow();
        builder.endRow();
        builder.gap();
        builder.nextColumn();
        builder.add(splitPane, 0, 0, 1, 3);
        builder.add(amendToggle, 2, 0, 1, 3);

        if (mergeCommitToggle != null) {
            builder.gap();
            builder.add(mergeCommitToggle, builder.nextColumn(), 0);
        }

        builder.endSection();
        builder.add(optionsSection.getControl(), builder.nextColumn(), 0, 1, 3);
        builder.gap();
        builder.add(optionsPanel, builder.nextColumn(), 0, 1, 3);

        return area;
    }

    @Override
    protected void createButtons(@NotNull final ButtonBar buttonBar) {
        // Both affirmative buttons are registered with the validator, so an invalid state disables
        // Commit and Commit & Push alike.
        final Button okButton = buttonBar.addButton(getOkAction(), ButtonKind.AFFIRMATION);
        final Button pushButton = buttonBar.addButton(pushCommitButton, ButtonKind.AFFIRMATION);
        buttonBar.addButton(getCancelAction(), ButtonKind.CANCEL);
        configureButton(okButton);
        validator.register(okButton);
        validator.register(pushButton);
    }

    /**
     * Overridden to also enable/disable the "Commit & Push" button.
     */
    @Override
    protected void setButtonsEnabled(boolean enabled) {
        super.setButtonsEnabled(enabled);
        pushCommitButton.setEnabled(enabled);
    }

    public void onModelChanged(final SelectableChangeTable model) {
        // Here the selection hint comes first, so "Select at least one file to commit." wins over
        // the file list's hint.
        showMessageHint(validateSelection(), this.fileList.getHint());
        updateCountLabel();
    }

    @Override
    public void editorChanged(@NotNull final Editor editor) {
        // A switch between the staged and local choosers swaps the visible table. The hint is
        // rechecked for any editor, including the amend and merge toggles.
        if (editor == stagedTree || editor == localTree) {
            updateActiveTree();
        }
        showMessageHint(fileList.getHint(), validateSelection());
    }

    @Override
    protected void configureShell(@NotNull final Shell shell) {
        super.configureShell(shell);
        // Restores the options section's expansion, collapsed by default; buttonPressed saves it
        // under the same key.
        optionsSection.setExpanded(preferences.getBoolean("commit.expandOptions", false));
    }

    @Override
    protected void performOk() {
        fileList.commit();
    }

    @Override
    protected void performCommit() {
        // Commits without pushing. The base performCommit is reached only through finishCommit,
        // after the confirmations have passed.
        prepareCommit(false);
    }

    @Override
    protected void buttonPressed(final int id) {
        // Runs for every button, Cancel included, so both the expansion state and the focused
        // file's typed message are kept. The file list is released only after the base class has
        // handled the button.
        preferences.putBoolean("commit.expandOptions", optionsSection.isExpanded());
        String message = fileList.getMessage();
        if (focusedFile != null) {
            CommitMessages.setMessageIfChanged(this.focusedFile, message, this.context);
        }
        super.buttonPressed(id);

        fileList.release();
    }

    @NotNull
    public String getMessageText() {
        // Only set once prepareCommit has read a non-null message.
        return Assertions.require(this.messageText);
    }

    @NotNull
    public PathSet getCommitTarget() {
        assert commitTarget != null;
        return commitTarget;
    }

    public boolean isLocalSelected() {
        return localSelected;
    }

    public boolean isPendingSubset() {
        return pendingSubset;
    }

    public boolean isAmending() {
        return amending;
    }

    @Nullable
    public CommitPush getPushTask() {
        return pushTask;
    }

    public boolean isMergeSelected() {
        return this.mergeSelected;
    }

    public boolean isSignOff() {
        return this.signOff;
    }

    public boolean isBypassHook() {
        return this.bypassHook;
    }

    private Composite createOptionsPanel(final Composite parent) {
        final Composite area = Widgets.createComposite(parent);

        this.signOffCheckbox = new AgreementEditor("Add 'Signed-off-by' signature", area);
        // Sign-off starts from the constructor's value; bypassing the hook always starts
        // unchecked.
        this.signOffCheckbox.setSelected(this.signOff);

        this.bypassHookCheckbox = new AgreementEditor("Bypass commit hook", area);

        final GridBuilder grid = GridBuilder.create(area);
        grid.indent();
        grid.newRow();
        grid.add(this.signOffCheckbox, grid.nextColumn(), 1);
        grid.gap();
        grid.add(this.bypassHookCheckbox, grid.nextColumn(), 1);

        return area;
    }

    void commitWithConfirmation(final boolean and) {
        // The subset question is skipped in four cases: there is no push support; no push is
        // requested; the staged tree is chosen and there are no local changes; or the local tree
        // is chosen with exactly all local paths selected. For example, with 3 local changes and 2
        // selected, the user is asked.
        if (this.pushSupport == null || !and ||
                (this.stagedTree.isSelected() && CommitChangeList.create(rightSource, statusProvider.includeUntracked(), statusProvider.includeMissing()).isEmpty()) ||
                (this.localTree.isSelected() && this.activeModel().getSelectedFiles().isSameAs(this.rightSource.getPaths()))) {
            prepareCommit(and);
            return;
        }

        final String title = Messages.getTitle();
        // The confirmation can be hidden by the user under its key; confirmUnlessHidden's result
        // decides whether the commit goes ahead.
        if (Dialogs.confirmUnlessHidden("sgCommitAndPushJustSubset",
                title, "Do you want to commit and push just a subset of all changes?", "Your working tree contains more changes than just the selected ones.", "Commit Subset",
                this.workbench, "commitPushSubset", this.getDialogParent())) {
            prepareCommit(and);
        }
    }

    private void prepareCommit(final boolean andPush) {
        // Reset on every attempt; the field is package-visible, so other classes of the package
        // can set it.
        pendingSubset = false;
        this.localSelected = localTree.isSelected();
        this.messageText = fileList.getMessage();
        if (this.messageText == null) {
            // Without a message nothing further is captured, and fields from an earlier attempt
            // keep their values.
            return;
        }
        this.commitTarget = activeModel().getSelectedFiles();
        this.amending = amendToggle.isEnabled() && amendToggle.isSelected();
        this.mergeSelected = mergeCommitToggle != null && mergeCommitToggle.isSelected();
        this.signOff = this.signOffCheckbox.isSelected();
        this.bypassHook = this.bypassHookCheckbox.isSelected();
        // This case is a staged commit in merge mode without the merge-commit toggle while
        // unstaged changes exist. The user must choose, and MergeCommitCallback continues with
        // andPush, so the amend check is not reached from here.
        if (!this.localSelected && mergeMode && !this.mergeSelected && !CommitChangeList.create(rightSource, statusProvider.includeUntracked(), statusProvider.includeMissing()).isEmpty()) {
            new ConfirmDialog("sgCommitJustStagedOrMerge",
                    Messages.getTitle(), "Do you want to commit just the staged changes of the Merge?", "Your working tree contains unstaged changes, which won't be included in the Merge commit.",
                    "Commit Staged Changes", "Commit All Changes", false, false, this.getDialogParent()).open(new MergeCommitCallback(this, andPush));
            return;
        }
        this.commitAfterAmendCheck(andPush);
    }

    /**
     * Package-visible so the merge callback can resume the flow; when amending, the commit
     * continues only from the confirmer's callback, with amend set to true.
     */
    void commitAfterAmendCheck(final boolean andPush) {
        if (this.amending) {
            this.confirmer.confirmAmend(this.getMessageText(), this.getDialogParent(), () -> {
                this.commitAndMaybePush(andPush,true);
            });
        } else {
            commitAndMaybePush(andPush, false);
        }
    }

    private SelectableChangeTable activeModel() {
        // Chosen by the control that is visible, not by the choosers; updateActiveTree keeps the
        // two in step.
        return treeContainer.getCurrent() == stagedControl ? stagedModel : localModel;
    }

    private void createTreeArea(final Composite parent) {
        final Composite area = Widgets.createComposite(parent);

        final EditorGroup group = new EditorGroup();
        this.stagedTree = new ChoiceEditor("Staged Changes", group, area);
        this.localTree = new ChoiceEditor("Local Changes", group, area);
        this.treeContainer = new ContainerPanel(area);
        this.countLabel = Widgets.createLabel(area);

        Label hintLabel = MessageEditor.createHintLabel(area);
        hintLabel.setToolTipText("Double-click a file entry to show its changes.");

        // Shared by both tables: the compare mode follows which tree is selected when the callback
        // runs, HEAD_INDEX for staged and HEAD otherwise.
        final Consumer<ChangeEntry> compareCallback = (entry) -> {
            ChangeEntryItem item = (ChangeEntryItem) entry;
            final DataSource ds = item.getDataSource();
            final boolean staged = this.stagedTree.isSelected();
            this.listener.compareSides(ds, item.getSide(), staged ? CompareMode.HEAD_INDEX : CompareMode.HEAD);
        };

        this.stagedModel = new SelectableChangeTable(RepositoryIconProvider.INSTANCE, compareCallback);
        this.stagedControl = stagedModel.createPlainControl(200, 450, treeContainer);
        fillSelection(this.leftSource, this.stagedModel);

        this.localModel = new SelectableChangeTable(RepositoryIconProvider.INSTANCE, compareCallback);
        this.localControl = this.selectAll ? this.localModel.createControl(200, 450, this.treeContainer) : localModel.createPlainControl(200, 450, this.treeContainer);
        fillSelection(this.rightSource, this.localModel);

        // The choice can only be changed when both lists have entries; otherwise it stays fixed at
        // the initial pick.
        final boolean editable = !this.leftSource.isEmpty() && !this.rightSource.isEmpty();
        this.stagedTree.setEditable(editable);
        this.localTree.setEditable(editable);

        // Staged is picked when both lists have the same paths, when there are no local changes,
        // or when there are staged changes and either filterSelection or amending is allowed. For
        // example, with no staged and two differing local changes, local is picked.
        if (this.haveSameRepository(this.leftSource, this.rightSource) || this.rightSource.isEmpty() || this.filterSelection && !this.leftSource.isEmpty() || statusProvider.isAmendAllowed() && !this.leftSource.isEmpty()) {
            this.stagedTree.select();
        } else {
            this.localTree.select();
        }
        // The listeners are added only after the initial pick, so the matching table is shown by a
        // direct call.
        updateActiveTree();

        this.stagedTree.addListener(this);
        this.localTree.addListener(this);

        final GridBuilder builder = GridBuilder.create(area);
        builder.newRow();
        builder.expandHorizontal();
        builder.newRow();
        builder.minWidth(Composites.getCharWidth(area) * 30);
        builder.newRow();
        builder.alignTop();
        builder.newRow();
        builder.nextColumn();
        builder.gap();
        builder.endRow();
        builder.gap();
        builder.add(this.stagedTree.getControl(), 0, 0);
        builder.add(this.localTree.getControl(), 0, 2);
        builder.add(this.countLabel, 0, 4);
        builder.add(hintLabel, 0, 6);
        builder.add(this.treeContainer, 2, 0, 1, 7);
    }

    private void showMessageHint(@Nullable final String primary, @Nullable final String secondary) {
        // An empty primary hint falls back to the secondary one, and an empty secondary becomes
        // null.
        String message = StringHelpers.emptyToNull(primary) != null ? primary : StringHelpers.emptyToNull(secondary);
        if (message == null && mergeCommitToggle != null && this.amendToggle.isSelected() && this.mergeCommitToggle.isSelected()) {
            message = "Can\'t amend and create a merge commit at the same time.";
        }
        // The flag is true only when both inputs are null and no conflict message was set; an
        // empty primary keeps it false.
        this.showMessage(message, primary == null && secondary == null && message == null);
    }

    @Nullable
    private String validateSelection() {
        // Only a local commit outside merge mode needs a selection.
        if (mergeMode || this.stagedTree.isSelected()) {
            return null;
        }
        return this.localModel.isSelectionEmpty() ? "Select at least one file to commit." : null;
    }

    private void updateActiveTree() {
        treeContainer.show(stagedTree.isSelected() ? stagedControl : localControl);
        updateCountLabel();
    }

    private void updateCountLabel() {
        // Uses the table matching the chooser rather than the visible control.
        final Set<? extends ChangeEntry> items = (this.stagedTree.isSelected() ? this.stagedModel : this.localModel).getSelectedItems();
        final int count = items.size();
        int added = 0;
        int deleted = 0;
        int modified = 0;

        for (final ChangeEntry entry : items) {
            final ChangeEntryItem item = (ChangeEntryItem) entry;
            final IndexStatusType staged = item.getIndexStatusType();
            final IndexStatus status = item.getIndexStatus();

            // Untracked or clean entries count as added, missing or deleted as deleted, the rest
            // as modified. For example, untracked, deleted and modified entries give "3 files (+1
            // -1 ~1)".
            if (staged != IndexStatusType.UNTRACKED && status != IndexStatus.CLEAN) {
                if (staged == IndexStatusType.MISSING || status == IndexStatus.DELETED) {
                    deleted++;
                } else {
                    modified++;
                }
            } else {
                added++;
            }
        }

        final StringBuilder text = new StringBuilder();
        text.append(integerFormat.format(count));
        text.append(" file");
        if (count != 1) {
            text.append("s");
        }
        text.append(" (");

        boolean semicolonRequired = false;
        if (added > 0) {
            text.append("+").append(integerFormat.format(added));
            semicolonRequired = true;
        }
        if (deleted > 0) {
            if (semicolonRequired) {
                text.append(" ");
            }
            text.append("-").append(integerFormat.format(deleted));
            semicolonRequired = true;
        }
        // The modified part is also written when nothing else is, so an empty selection reads "0
        // files (~0)".
        if (modified > 0 || (added == 0 && deleted == 0)) {
            if (semicolonRequired) {
                text.append(" ");
            }
            text.append("~").append(integerFormat.format(modified));
        }

        text.append(")");
        this.countLabel.setText(text.toString());
        // Lays out the parent again so the label is resized to its new text.
        this.countLabel.getParent().layout(true);
    }

    private void fillSelection(final CommitChangeList list, final SelectableChangeTable model) {
        final boolean missing = this.statusProvider.includeMissing();
        final boolean untracked = this.statusProvider.includeUntracked();
        // A missing entry is kept only with includeMissing and an untracked one only with
        // includeUntracked. Any other entry is kept unless its working tree is missing and
        // includeMissing is off.
        final SelectionFilter filter = this.filterSelection ? (item1) -> {
            final ChangeEntryItem item = (ChangeEntryItem) item1;
            final IndexStatusType staged = item.getIndexStatusType();
            if (staged == IndexStatusType.MISSING) {
                return missing;
            } else if (staged == IndexStatusType.UNTRACKED) {
                return untracked;
            } else {
                return item.getWorkingTreeStatusType() != WorkingTreeStatusType.MISSING || missing;
            }
        } : FilterMode.ALL;
        // With selectAll the table gets every item plus the filter; otherwise it gets only the
        // accepted items, all under FilterMode.ALL.
        if (this.selectAll) {
            model.applyFilter(list, filter);
        } else {
            List<ChangeEntryItem> items = new ArrayList<>();
            for (final ChangeEntryItem entry : list.getItems()) {
                if (filter.shouldSelect(entry)) {
                    items.add(entry);
                }
            }
            model.applyFilter(CommitChangeList.create(items), FilterMode.ALL);
        }
    }

    private void commitAndMaybePush(final boolean and, boolean amend) {
        if (this.pushSupport != null && and) {
            final DialogParent dialogParent = this.getDialogParent();
            // The push options run first; their callback applies the result, creates the push task
            // and then continues with the commit workflow.
            this.pushSupport.getOptions().run(true, amend, result -> {
                final PushSettings context = this.pushSupport.getContext();
                PushHelper.apply(result, context);
                this.pushTask = new CommitPush(this.pushSupport.getRepository(), dialogParent);
                this.pushTask.setResult(ResultHelper.wrap(result.getResult()));
                this.runPushTask();
            }, dialogParent);
        } else {
            this.finishCommit();
        }
    }

    private void runPushTask() {
        Assertions.require((this.focusedFile != null && this.pushSupport != null));
        // Without a bugtracker host the commit finishes at once. Otherwise finishCommit runs as
        // the workflow's completion, with the message keyed by the focused file's path.
        if (this.commitOptions == null) {
            this.finishCommit();
        } else {
            final DialogParent parent = this.getDialogParent();
            final CommitWorkflow workflow = new CommitWorkflow(this.repoInfo.getLogState(), this.commitOptions, this.repoInfo.getTaskRunner(), parent);
            workflow.setParameters(Collections.singletonMap(Assertions.require(this.focusedFile).getPath(), this.messageText));
            workflow.setSelection(CommitWorkflow.selectionOf(Collections.singleton(this.focusedFile)));
            workflow.run(() -> finishCommit(), this.repoInfo.getRoot().getRepositoryInfo(), parent);
            // The workflow is attached to the push task only after run has been called.
            this.pushTask.setCommitWorkflow(workflow);
        }
    }

    private void finishCommit() {
        // Calls the base class directly, skipping this class's performCommit override, which would
        // start prepareCommit again.
        super.performCommit();
    }

    private static boolean haveSameRepository(final CommitChangeList first, final CommitChangeList second) {
        // Compares the two lists' path sets.
        return first.getPaths().isSameAs(second.getPaths());
    }

    @Override
    public void notifyChanged(final Object sender) {
        // The local table registers this dialog as its change listener, so the sender is that
        // table.
        this.onModelChanged((SelectableChangeTable) sender);
    }
}
