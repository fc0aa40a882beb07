/*
 * Builds a three-pane SWT window with a file's HEAD, Index and working tree text, and tracks edits
 * to the two editable panes until they are saved. execute must run first, on the UI thread: it
 * creates the shell and panes that save, the status line and the nested helpers all read through
 * shared fields. Modify listeners set the modified flags. save snapshots those flags and the pane
 * texts, sets saving and hands an IndexEditorSaver to the opener; the saver's callback clears the
 * flags that were saved. Every state change ends in a StatusView refresh.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.common.io.FunctionalTextStreamFactory;
import com.miratra.common.io.TextFormat;
import com.miratra.common.io.TextStreamFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Index Editor: shows a file as it is in the repository (HEAD), in the Index and in the
 * working tree, side by side. The Index and the working tree text can be edited; saving writes the
 * Index entry and the working tree file through the opener's save operation.
 */
public final class IndexEditor {
    /**
     * Key under which usageStats counts each opening of the window.
     */
    private static final String WINDOW_FEATURE = "window.indexEditor";

    /** How the Index content is read and written. */
    @NotNull
    final TextStreamFactory indexEncoding;
    /** How the working tree file is read and written. */
    @NotNull
    final TextStreamFactory fileEncoding;
    /** The editor's state: whether it is closed and what was saved. */
    @NotNull
    final EditorControl control = new EditorControl();
    /** The status line, telling what has been changed and saved. */
    @NotNull
    final StatusView statusView = new StatusView();
    /** The working tree pane, reloaded after the file was saved. */
    @NotNull
    final FileView fileView = new FileView();
    /** The window the editor's dialogs are shown for. */
    @NotNull
    final DialogParent dialogParent;

    @NotNull
    private final WindowContext window;
    @Nullable
    private final ChangesSelectionState initialSelection;
    @NotNull
    private final String title;
    @NotNull
    private final MenuSetup menuSetup;
    @NotNull
    private final FrameSettings frameSettings;
    @NotNull
    private final IndexEditorInput input;
    @NotNull
    private final IndexEditorOpener opener;
    @NotNull
    private final UsageStats usageStats;
    @NotNull
    private final String name;

    /**
     * Null until execute creates the window; dialogParent and EditorControl.isDisposed read it at
     * call time, so they see the window only once it exists.
     */
    @Nullable
    private Shell shell;
    /**
     * The three panes stay null until execute; save, apply and FileView.refresh return early while
     * they are null.
     */
    @Nullable
    private StyledText headPane;
    @Nullable
    private StyledText indexPane;
    @Nullable
    private StyledText workingTreePane;
    /**
     * Set by the modify listeners of the Index and working tree panes; cleared by the save
     * callback for a saved pane, and for the working tree also by FileView.refresh.
     */
    private boolean indexModified;
    private boolean workingTreeModified;
    /**
     * True from the start of a save until setSaving(false); while true, save returns at once, the
     * close event is vetoed and the status reads "Saving ...".
     */
    private boolean saving;

    /**
     * Reads the three versions of the file, each in its format.
     *
     * @throws IOException if one of the files cannot be read
     */
    @NotNull
    public static IndexEditorInput create(@NotNull Path head, @NotNull Path index, @NotNull Path workingTree,
                                          @NotNull GitTextFormat headFormat, @NotNull GitTextFormat indexFormat,
                                          @NotNull GitTextFormat workingTreeFormat) throws IOException {
        // Each side goes through read, so a path that does not exist yields an empty text for that
        // side instead of an exception.
        return new IndexEditorInput(read(head, headFormat), read(index, indexFormat), read(workingTree, workingTreeFormat));
    }

    public IndexEditor(@NotNull WindowContext window, @Nullable ChangesSelectionState initialSelection, @NotNull String name,
                       @NotNull String title, @NotNull ViewRefresher settingsStore, @NotNull CompareSettingsHolder compareSettings,
                       @NotNull MenuSetup menuSetup, @NotNull ContextProvider contextProvider, @NotNull FrameSettings frameSettings,
                       @NotNull IndexEditorInput input, @NotNull GitTextFormat indexFormat, @NotNull GitTextFormat workingTreeFormat,
                       @NotNull IndexEditorOpener opener, @NotNull AppConfiguration configuration, @NotNull UsageStats usageStats) {
        this.window = window;
        this.initialSelection = initialSelection;
        this.name = name;
        this.title = title;
        this.menuSetup = menuSetup;
        this.frameSettings = frameSettings;
        this.input = input;
        this.opener = opener;
        this.usageStats = usageStats;
        this.indexEncoding = streamFactory(indexFormat);
        this.fileEncoding = streamFactory(workingTreeFormat);
        // The lambda reads shell when it is called, not now, so it yields null before execute and
        // the window afterwards.
        this.dialogParent = () -> this.shell;
    }

    /**
     * Opens the editor window on the UI thread.
     */
    public void execute() {
        ResourceManager.assertUiThread();
        usageStats.recordInvocation(WINDOW_FEATURE);
        menuSetup.getActions().register(IndexEditorViews.VIEW_ALL, "Repository, Index and Working Tree");

        final Shell parentShell = window.getShell();
        // The window is a child of the calling window's shell when there is one, else a top-level
        // shell on the display.
        final Shell newShell = parentShell != null ? new Shell(parentShell, SWT.SHELL_TRIM) : new Shell(window.getDisplay(), SWT.SHELL_TRIM);
        shell = newShell;
        newShell.setText(title);
        newShell.setLayout(new GridLayout(1, false));

        final SashForm sash = new SashForm(newShell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only the HEAD pane is read-only. createPane sets each text before the modify listeners
        // below are added, so loading the text does not count as an edit.
        headPane = createPane(sash, "Repository (HEAD)", input.getHeadText(), false);
        indexPane = createPane(sash, "Index", input.getIndexText(), true);
        workingTreePane = createPane(sash, "Working Tree", input.getWorkingTreeText(), true);
        indexPane.addModifyListener(event -> {
            indexModified = true;
            statusView.refresh();
        });
        workingTreePane.addModifyListener(event -> {
            workingTreeModified = true;
            statusView.refresh();
        });
        // Runs after the listeners are added; moving the selection and top line changes no text,
        // so the flags stay false.
        applyInitialSelection();

        final Composite bottom = new Composite(newShell, SWT.NONE);
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Three columns: the status label, which takes the spare width, then the Save and Close
        // buttons.
        bottom.setLayout(new GridLayout(3, false));
        statusView.create(bottom);
        final Button save = new Button(bottom, SWT.PUSH);
        save.setText("Save");
        save.addListener(SWT.Selection, event -> save());
        final Button close = new Button(bottom, SWT.PUSH);
        close.setText("Close");
        close.addListener(SWT.Selection, event -> newShell.close());

        // A close during a save is vetoed; otherwise the bounds are stored, so the next window
        // opens at the same place and size.
        newShell.addListener(SWT.Close, event -> {
            if (saving) {
                event.doit = false;
                return;
            }
            frameSettings.setBounds(newShell.getBounds());
        });
        final Rectangle bounds = frameSettings.getBounds();
        if (bounds != null) {
            newShell.setBounds(bounds);
        } else {
            newShell.setSize(1000, 600);
        }
        // The label exists only now, so this first refresh shows the state before any edit.
        statusView.refresh();
        newShell.open();
    }

    /**
     * While saving, the window cannot be closed and cannot save again.
     */
    void setSaving(boolean saving) {
        // Package-visible so the save side can end the saving state, which unblocks Save and
        // Close.
        this.saving = saving;
        statusView.refresh();
    }

    private void save() {
        final StyledText index = indexPane;
        final StyledText workingTree = workingTreePane;
        // Does nothing while a save runs, before execute has built the panes, or when neither
        // editable pane has changed.
        if (saving || index == null || workingTree == null || (!indexModified && !workingTreeModified)) {
            return;
        }
        // The flags are copied because the listeners may set them again during the save; the
        // callback clears only the flags that were true when this save started.
        final boolean refreshIndex = indexModified;
        final boolean refreshWorkingTree = workingTreeModified;
        setSaving(true);
        // The texts are taken now and split into lines with their separators, so edits made later
        // do not change what this save writes.
        final IndexEditorSaver saver = new IndexEditorSaver(this, LineDocument.of(index.getText()), TextFormat.DEFAULT,
                                                            LineDocument.of(workingTree.getText()), refreshIndex, refreshWorkingTree, () -> {
            if (refreshIndex) {
                indexModified = false;
            }
            if (refreshWorkingTree) {
                workingTreeModified = false;
            }
            statusView.refresh();
        });
        // The opener built in IndexEditorTask schedules a SaveIndexOperation, so with that opener
        // save returns before anything is written.
        opener.open(refreshIndex, refreshWorkingTree, dialogParent, saver);
    }

    private void applyInitialSelection() {
        final ChangesSelectionState selection = initialSelection;
        if (selection == null) {
            return;
        }
        // The selection's left view belongs to the Index pane and its right view to the working
        // tree pane; the HEAD pane keeps its default.
        apply(selection.leftView, indexPane);
        apply(selection.rightView, workingTreePane);
    }

    private static void apply(@Nullable EditorState state, @Nullable StyledText pane) {
        if (state == null || pane == null) {
            return;
        }
        // Stored positions may lie past the current text, so they are clamped: with 50 characters
        // a stored selection 70 to 80 becomes 50 to 50, and a top line of 40 in a 10-line pane
        // becomes 9.
        final int length = pane.getCharCount();
        pane.setSelection(Math.min(state.getSelectionStart(), length), Math.min(state.getSelectionEnd(), length));
        pane.setTopIndex(Math.min(state.getTopLine(), Math.max(0, pane.getLineCount() - 1)));
    }

    @NotNull
    private static StyledText createPane(@NotNull Composite parent, @NotNull String label, @NotNull String text, boolean editable) {
        final Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(new GridLayout(1, false));
        new Label(pane, SWT.NONE).setText(label);
        final StyledText editor = new StyledText(pane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        editor.setText(text);
        editor.setEditable(editable);
        return editor;
    }

    @NotNull
    private static String read(@NotNull Path file, @NotNull GitTextFormat format) throws IOException {
        if (!Files.exists(file)) {
            return "";
        }
        try (InputStream stream = Files.newInputStream(file); Reader reader = format.createReader(stream)) {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[8192];
            int read;
            // Appends each chunk of up to 8192 chars until read returns zero or less.
            while ((read = reader.read(buffer)) > 0) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        }
    }

    @NotNull
    private static TextStreamFactory streamFactory(@NotNull GitTextFormat format) {
        return new FunctionalTextStreamFactory(format::createReader, format::createWriter, TextFormat.DEFAULT, true);
    }

    /**
     * The state of the editor the save target reports to.
     */
    final class EditorControl {
        /**
         * Set by the save side through the setters; either one makes the status read "Saved" once
         * no edit is pending.
         */
        private boolean indexChanged;
        private boolean workingTreeChanged;

        /** Whether the editor's window is closed. */
        boolean isDisposed() {
            final Shell current = shell;
            return current == null || current.isDisposed();
        }

        /** The Index entry was written. */
        void setIndexChanged(boolean changed) {
            // Each setter refreshes the status, so "Saved" appears as soon as a write is reported.
            indexChanged = changed;
            statusView.refresh();
        }

        /** The working tree file was written. */
        void setWorkingTreeChanged(boolean changed) {
            workingTreeChanged = changed;
            statusView.refresh();
        }
    }

    /**
     * The status line below the panes.
     */
    final class StatusView {
        @Nullable
        private Label label;

        void create(@NotNull Composite parent) {
            // Created in execute; until then refresh does nothing.
            label = new Label(parent, SWT.NONE);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        void refresh() {
            final Label current = label;
            if (current == null || current.isDisposed()) {
                return;
            }
            final String text;
            // Precedence: a running save, then pending edits, then a reported write, else an empty
            // line. With only the working tree edited the text is "Working Tree modified"; with
            // both, "Index and Working Tree modified".
            if (saving) {
                text = "Saving " + name + "...";
            } else if (indexModified || workingTreeModified) {
                text = (indexModified ? "Index" : "") + (indexModified && workingTreeModified ? " and " : "")
                       + (workingTreeModified ? "Working Tree" : "") + " modified";
            } else if (control.indexChanged || control.workingTreeChanged) {
                text = "Saved";
            } else {
                text = "";
            }
            current.setText(text);
        }
    }

    /**
     * The working tree pane: after the file was saved, its text is what was written.
     */
    final class FileView {
        void refresh() {
            final StyledText pane = workingTreePane;
            if (pane == null || pane.isDisposed()) {
                return;
            }
            // Clears only the working tree's edit flag and refreshes the status; the pane text is
            // left unchanged.
            workingTreeModified = false;
            statusView.refresh();
        }
    }

    /**
     * The text of a pane as document lines, each with the separator that ends it.
     */
    private static final class LineDocument implements TextDocument {
        /**
         * Both lists have the same length; separators.get(i) is the break that ends lines.get(i),
         * and it is empty for the last line.
         */
        private final List<String> lines = new ArrayList<>();
        private final List<String> separators = new ArrayList<>();

        @NotNull
        static LineDocument of(@NotNull String text) {
            final LineDocument document = new LineDocument();
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                // A line ends at \n, at \r, or at a \r\n pair, whose \n is skipped by advancing i
                // so the pair counts as one break.
                if (c == '\n' || c == '\r') {
                    final int end = i;
                    if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    document.lines.add(text.substring(start, end));
                    document.separators.add(text.substring(end, i + 1));
                    start = i + 1;
                }
            }
            // The text after the last break is always added, even when empty: "a\nb" gives lines a
            // and b with separators "\n" and ""; "a\n" gives a and "" with "\n" and ""; an empty
            // text gives one empty line.
            document.lines.add(text.substring(start));
            document.separators.add("");
            return document;
        }

        @Override
        public int getLineCount() {
            return lines.size();
        }

        @Override
        @NotNull
        public String getLine(int index) {
            return lines.get(index);
        }

        @Override
        @NotNull
        public String getLineSeparator(int index) {
            return separators.get(index);
        }

        @Override
        @Nullable
        public SpellCheckDictionary supplySpellCheck() {
            return null;
        }
    }
}
