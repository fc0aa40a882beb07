/*
 * Builds and runs the commit confirmation dialog: a split view with a selectable table of changed
 * files on one side, and a commit message editor with Detect moves and Amend check boxes on the
 * other. Changes in the table or the editor recompute the status line through updateMessageState.
 * A message kept in PendingMessageStore is loaded into the editor when the contents are built, and
 * the editor's text is saved back when the dialog closes. On confirmation the chosen files and
 * check box states are copied into fields that callers read afterwards through the getters.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class CommitDialog extends SettingsDialog implements ObjectChangeListener, EditorListener {
  public CommitDialog(CommitEntryList commitEntries,
                      boolean readOnlyTable,
                      boolean merge,
                      @Nullable String message,
                      @Nullable String headMessage,
                      @NotNull ChangeActionDispatcher changeListener,
                      @Nullable RepositoryGraph repositoryGraph,
                      @NotNull ChooserServices commitRegistry,
                      @NotNull UiContext uiContext,
                      @NotNull DetectMovesState detectMovesState,
                      @NotNull CommitViewOptions panel,
                      @NotNull PendingMessageStore pendingMessageStore,
                      @NotNull UiSettings uiSettings,
                      @NotNull DialogParent parent) {
    // In merge mode the title and prompt only ask for confirmation, which matches the plain file
    // table and the missing selection error for merges.
    super(SWT.DIALOG_TRIM | SWT.RESIZE, "shCommit",
          merge ? "Confirm merge commit" : "Commit local changes",
          merge ? "Confirm that you want to commit the current merge."
          : "Select the files you want to commit and provide a commit message.",
          DialogIcons.commitIcon(), parent);

    this.entries = commitEntries;
    this.filterEnabled = readOnlyTable;
    this.merge = merge;
    this.initialMessage = message;
    this.headMessage = headMessage;
    this.listener = changeListener;
    this.detectMovesState = detectMovesState;
    this.commitSettings = panel;
    this.pendingMessage = pendingMessageStore;
    this.uiSettings = uiSettings;
    // The message section exists from construction on, before createContents builds its control,
    // so closeWith and onDispose can use it.
    this.messageField = CommitSourceFactory.createSource(repositoryGraph, commitRegistry, panel, getDialogParent());
    initSize("hg.commit", 630, 550, uiContext);
    setOkButtonText(UiTexts.commitDialogOk());
    getCancelButton().setText(UiTexts.commitDialogCancel());
  }

  /**
   * The table argument is not read; the status is recomputed from the current selection and the
   * editor's validation message.
   */
  public void refreshState(final SelectableChangeTable tree) {
    updateMessageState(getSelectionError(), messageField.getValidationMessage());
  }

  @NotNull
  @Override
  protected Control createContents(@NotNull final Composite parent) {
    Composite composite = Widgets.createComposite(parent);

    final SplitPanel sashForm = Widgets.createSplitPanel(composite);
    sashForm.setWeight(.5);

    // The table must exist before createFilePart, which builds its control. The callback hands
    // each file it receives to the change listener as a data source made of that file's repository
    // and path.
    fileTree = new SelectableChangeTable(RepositoryIconProvider.INSTANCE, file -> {
      RepoFile virtualFile = file.getFile();
      listener.addFile(new DataSourceImpl(virtualFile.getRepository(), virtualFile.getPath()));
    });
    fileTree.setChangeListener(this);

    createFilePart(sashForm);

    final Composite infoParent = Widgets.createComposite(sashForm);

    // The supplier is read when it is called, so it yields the files selected at that moment, not
    // at construction.
    final Supplier composerHolder = () -> DataSourceImpl.forFiles(fileTree.getSelectedFiles().getFiles());
    Control infoPart = messageField.createControl(composerHolder, null, infoParent);

    messageField.addEditorListener(this);

    // A message kept from an earlier session fills the editor; without one the editor keeps its
    // initial text.
    final String storedMessage = pendingMessage.getMessage();
    if (storedMessage != null) {
      messageField.setText(storedMessage);
    }

    updateFilter();

    detectMovesBox = new AgreementEditor("Detect moves", infoParent);
    detectMovesBox.setSelected(detectMovesState.isDetectMoves());

    ToolTipProvider editor = new ToolTipProvider();
    amendBox = new AgreementEditor("Amend", editor, infoParent);
    editor.setText(headMessage);
    if (headMessage != null) {
      amendBox.setEnabled(false);
    }
    amendBox.setSelected(false);
    // Runs on every change of the amend box but acts only when the box is selected and an initial
    // message exists. An editor with no text gets that message at once; otherwise a question
    // dialog decides, and ReplaceWarningOption records the checkbox choice and performs the
    // replacement on confirm.
    amendBox.addListener(changedEditor -> {
      if (amendBox.isSelected() && initialMessage != null) {
        Runnable commitRunnable = () -> messageField.setText(initialMessage);
        if (messageField.getText() == null) {
          // Just entering amend mode or being in amend mode, but not having started writing a message
          commitRunnable.run();
        } else {
          String warningName = "commit.amend.replaceWarning";
          // The setting defaults to true; once it is false, a typed message is left as it is and
          // no question is asked.
          if (!uiSettings.getBoolean(warningName, true)) {
            return;
          }

          // writing a message
          final ConfirmDialog dialog = new ConfirmDialog(DialogBase.QUESTION, "shCommitReplaceMessageWithHead", getShell().getText(),
                                                         "Replace entered commit message with the HEAD commit's message?",
                                                         "If the commit message input field is empty, the HEAD commit's message will be re-used automatically.",
                                                         "Replace This Time", "Don't Replace", true, getDialogParent());
          dialog.addCheckbox("Never replace if a message is already entered", false);
          dialog.open(new ReplaceWarningOption(this, warningName, dialog, commitRunnable));
        }
      }
    });
    messageField.addEditorListener(inputListener);
    detectMovesBox.addListener(inputListener);
    amendBox.addListener(inputListener);

    GridBuilder optionGridBuilder = GridBuilder.create(infoParent);
    optionGridBuilder.noMargins();
    optionGridBuilder.addGrowingColumn();
    optionGridBuilder.addGrowingRow();
    optionGridBuilder.addCompactRow();
    optionGridBuilder.addGrowingRow();
    optionGridBuilder.addCompactRow();

    optionGridBuilder.add(infoPart, 0, 0);
    optionGridBuilder.add(detectMovesBox.getControl(), 2, 0);
    optionGridBuilder.add(amendBox, 4, 0);

    GridBuilder builder = GridBuilder.create(composite);
    builder.noMargins();
    builder.addGrowingColumn();
    builder.add(sashForm, 0, 0);

    return composite;
  }

  @Override
  protected void closeWith(int result) {
    // The text is saved whatever the result, so a cancelled dialog still keeps its message for the
    // next time. A failed save is only logged, and the dialog still closes.
    final String message = messageField.getText();
    try {
      pendingMessage.saveMessage(message);
    } catch (OperationFailedException e) {
      Loggers.get("norterex.commit").warn(e.getMessage(), e);
    }
    super.closeWith(result);
    messageField.storeHistory();
  }

  @Override
  protected void applySelection() {
    // Widget states are copied before the superclass runs, and the getters return these copies
    // afterwards; the detect-moves choice is also written to the shared state for the next dialog.
    savedSelection = fileTree.getSelectedFiles();
    detectMovesChecked = detectMovesBox.isSelected();
    amendChecked = amendBox.isSelected();
    detectMovesState.setDetectMoves(detectMovesChecked);
    super.applySelection();
  }

  @Override
  public void editorChanged(@NotNull final Editor editor) {
    updateMessageState(getSelectionError(), messageField.getValidationMessage());
  }

  @Override
  protected void onDispose() {
    messageField.dispose();
  }

  public PathSet getSavedSelection() {
    return savedSelection;
  }

  public boolean isDetectMovesChecked() {
    return detectMovesChecked;
  }

  public boolean isAmendChecked() {
    return amendChecked;
  }

  private void updateFilter() {
    // The options are read once and captured by the filter, so later changes to them have no
    // effect until updateFilter runs again. With filterEnabled set, missing entries show only if
    // isForegroundColored is true and untracked ones only if isEnabled is true, and all others
    // always show; otherwise every entry shows. Each entry is cast to CommitFileEntry.
    boolean showMissing = commitSettings.isForegroundColored();
    boolean showUntracked = commitSettings.isEnabled();

    // hide missing or untracked entries depending on the view options
    fileTree.applyFilter(entries, filterEnabled ? (entry -> {
      FileStatus status = ((CommitFileEntry) entry).getStatus();
      if (status == FileStatus.MISSING) {
        return showMissing;
      } else if (status == FileStatus.UNTRACKED) {
        return showUntracked;
      } else {
        return true;
      }
    }) : FilterMode.ALL);
  }

  private void createFilePart(final Composite parent) {
    Composite composite = Widgets.createComposite(parent);

    Control table;
    // Merge commits use the plain table control; other commits get the full one.
    if (merge) {
      table = fileTree.createPlainControl(200, 400, composite);
    } else {
      table = fileTree.createControl(200, 400, composite);
    }

    GridBuilder builder = GridBuilder.create(composite);
    builder.noMargins();
    builder.addGrowingColumn();
    builder.addGrowingRow();

    builder.add(table, 0, 0);
  }

  @Nullable
  private String getSelectionError() {
    // In merge mode no file selection is required, so there is no error; otherwise an empty
    // selection yields the error text.
    if (merge) {
      return null;
    }
    return fileTree.isSelectionEmpty() ? "Select at least one file to commit." : null;
  }

  private void updateMessageState(@Nullable String errorMessage, @Nullable String warningMessage) {
    // An error replaces any warning as the shown text. The second argument to setStatus is true
    // only when there is neither an error nor a warning; for example, a null error with a
    // validation warning shows the warning and passes false.
    if (errorMessage != null) {
      warningMessage = errorMessage;
    }

    setStatus(StringHelpers.emptyToNull(warningMessage), errorMessage == null && warningMessage == null);
  }

  /**
   * Null until applySelection runs.
   */
  private PathSet savedSelection;

  private final String initialMessage;
  @Nullable
  private final String headMessage;

  private final boolean filterEnabled;
  private final boolean merge;

  private SelectableChangeTable fileTree;
  private final CommitMessageSection messageField;
  private final PendingMessageStore pendingMessage;

  private AgreementEditor detectMovesBox;
  private AgreementEditor amendBox;

  private boolean detectMovesChecked;
  private boolean amendChecked;

  private final CommitEntryList entries;
  private final ChangeActionDispatcher listener;
  private final DetectMovesState detectMovesState;
  private final CommitViewOptions commitSettings;

  /**
   * Package-visible so that ReplaceWarningOption can store the replace-warning setting.
   */
  final UiSettings uiSettings;

  @Override
  public void notifyChanged(final Object source) {
    // Registered on the file table in createContents; the source is cast to SelectableChangeTable.
    refreshState((SelectableChangeTable) source);
  }
}
