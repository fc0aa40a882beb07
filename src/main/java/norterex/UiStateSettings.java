/*
 * Keeps window layouts, frames, the column list, file filters, confirmation answers and prompt
 * answers as child nodes of the root that ConfigFileBase loads, each wrapped in a small settings
 * object. Most wrappers are built once during construction, prompts on first request, and their
 * getters return that instance; getLayout, getLayoutSettings, getState, createTableSettings,
 * getUiView and the two annotate-layout creators build a new wrapper per call over the same node,
 * so those results share stored data but not identity. Confirmation answers go through
 * ConfirmationAccess into the confirmations node; when the store has no such node, they are first
 * copied from a confirmations.xml beside the state file.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UiStateSettings
extends ConfigFileBase
implements UiLayouts,
UiStateProvider,
Layout,
RemoteConfigView {
    /**
     * Field initializers run after the ConfigFileBase constructor returns, so root is already
     * loaded here; each wrapper takes its own named child node under it.
     */
    private final StoredUiContext bounds = UiContextFactory.create("bounds", this.root);
    private final FrameSettings conflictSolverFrame = new FrameSettings(this.root.getOrCreateNode("conflictSolverFrame"));
    private final FrameSettings indexEditorFrame = new FrameSettings(this.root.getOrCreateNode("indexEditorFrame"));
    private final LayoutSettings gitProjectLayout = LayoutFactory.create("gitProjectLayout", this.root);
    private final LayoutSettings gitLogRootLayout = LayoutFactory.create("gitLogRootLayout", this.root);
    private final LayoutSettings gitLogSubtreeLayout = LayoutFactory.create("gitLogSubtreeLayout", this.root);
    private final LayoutSettings hgProjectLayout = LayoutFactory.create("hgProjectLayout", this.root);
    private final LayoutSettings hgLogLayout = LayoutFactory.create("hgLogLayout", this.root);
    private final Strings columns;
    /**
     * Must stay above columnState, which is built from it; initializers run in the order they are
     * written.
     */
    private final Preferences preferences = PreferencesFactory.create(this.root);
    private final RecentPathsStore columnState = new RecentPathsStore(this.preferences, this.root);
    private final ViewOptions gitFileFilter;
    private final ViewOptions hgFileFilter;
    private final DeepGitConfig deepGitConfig;
    /**
     * Package-visible so ConfirmationAccess can read and write it directly.
     */
    final Config confirmations;
    private final BranchStore confirmationAccess;
    /** Which refs and branches the views show; kept for the run, not stored. */
    private final FilterState filterState = new FilterState();
    /** The stored answers of the prompts; created when first asked for. */
    private UiSettings prompts;

    @NotNull
    public static UiStateSettings load(@NotNull Path path, SettingsChangeListener changeListener, @NotNull Set set) {
        if (path == null) {
            UiStateSettings.reportNull(0);
        }
        if (set == null) {
            UiStateSettings.reportNull(1);
        }
        // path is a directory: load("cfg", ...) gives "cfg/ui-state.yml", and the migration in the
        // constructor then looks for "cfg/confirmations.xml" as its sibling.
        Path path2 = path.resolve("ui-state.yml");
        return new UiStateSettings(path2, changeListener, set);
    }

    private UiStateSettings(Path path, SettingsChangeListener changeListener, Set set) {
        super(path, changeListener, "ui-settings.xml", set);
        // The "outgoing.git" and "outgoing.hg" columns are added after the stored list is read, so
        // they are requested even when the stored list lacks them.
        ColumnList columnList = ColumnList.load("columns", this.root);
        columnList.add("outgoing.git");
        columnList.add("outgoing.hg");
        this.columns = columnList;
        this.gitFileFilter = new ViewOptions(this.root.getOrCreateNode("gitViewFileFilter"));
        this.hgFileFilter = new ViewOptions(this.root.getOrCreateNode("hgViewFileFilter"));
        this.deepGitConfig = new DeepGitConfig(this.root.getOrCreateNode("deepGitUiConfiguration"));
        // Tested before getOrCreateNode, which would make the node exist and hide that the store
        // had none; migration runs only in that case.
        boolean noConfirmations = this.root.getNode("confirmations") == null;
        this.confirmations = this.root.getOrCreateNode("confirmations");
        if (noConfirmations) {
            // migrate confirmations from the older separate settings file
            RootSettings rootSettings = loadRoot(path.resolveSibling("confirmations.xml"), null, set);
            // On a null result nothing is copied and the new node stays empty.
            if (rootSettings != null) {
                // Key names come from the list "primitives.stringKeys"; each value is read from
                // "primitives.strings." plus the key, e.g. key "a" from "primitives.strings.a".
                List<String> keys = (List<String>)PartWriter.readList("primitives.stringKeys", new ArrayList<String>(), rootSettings);
                for (String string : keys) {
                    Boolean value = PartWriter.readBoolean("primitives.strings." + string, rootSettings);
                    // A key with no value is skipped rather than stored as false.
                    if (value == null) continue;
                    this.confirmations.putBoolean(string, value);
                }
            }
        }
        // Created after the migration, so it only ever sees the final confirmations node.
        this.confirmationAccess = new ConfirmationAccess(this);
    }

    @Override
    @NotNull
    public Preferences getViewState() {
        Preferences preferences = this.preferences;
        if (preferences == null) {
            UiStateSettings.reportNull(2);
        }
        return preferences;
    }

    @Override
    @NotNull
    public FrameSettings getConflictSolverFrame() {
        FrameSettings frameSettings = this.conflictSolverFrame;
        if (frameSettings == null) {
            UiStateSettings.reportNull(3);
        }
        return frameSettings;
    }

    @Override
    @NotNull
    public FrameSettings getIndexEditorFrame() {
        FrameSettings frameSettings = this.indexEditorFrame;
        if (frameSettings == null) {
            UiStateSettings.reportNull(4);
        }
        return frameSettings;
    }

    @Override
    @NotNull
    public LayoutSettings getGitProjectLayout() {
        LayoutSettings layoutSettings = this.gitProjectLayout;
        if (layoutSettings == null) {
            UiStateSettings.reportNull(5);
        }
        return layoutSettings;
    }

    @Override
    @NotNull
    public LayoutSettings getGitLogRootLayout() {
        LayoutSettings layoutSettings = this.gitLogRootLayout;
        if (layoutSettings == null) {
            UiStateSettings.reportNull(6);
        }
        return layoutSettings;
    }

    @Override
    @NotNull
    public LayoutSettings getGitLogSubtreeLayout() {
        LayoutSettings layoutSettings = this.gitLogSubtreeLayout;
        if (layoutSettings == null) {
            UiStateSettings.reportNull(7);
        }
        return layoutSettings;
    }

    @Override
    @NotNull
    public LayoutSettings getHgProjectLayout() {
        LayoutSettings layoutSettings = this.hgProjectLayout;
        if (layoutSettings == null) {
            UiStateSettings.reportNull(8);
        }
        return layoutSettings;
    }

    /**
     * The arrangement of the Mercurial project window's panes, kept in the node of its layout
     * (the same node getHgProjectLayout reads the expanded state from).
     */
    @NotNull
    public LayoutView getLayoutSettings() {
        // Two calls give two distinct objects over the same "hgProjectLayout" node, so compare
        // their data, not their identity.
        return new AnnotateLayout("hgProjectLayout", this.root);
    }

    /**
     * The state of the Git log window's views, kept in the node of its root layout.
     */
    @NotNull
    public StateStore getStore() {
        // Depends on LayoutFactory.create having returned an AnnotateLayout for
        // "gitLogRootLayout"; any other type makes this cast throw ClassCastException.
        return (AnnotateLayout) getGitLogRootLayout();
    }

    /**
     * The arrangement of the Git project window's panes, kept in the node of its layout.
     */
    @Override
    @NotNull
    public LayoutView getLayout() {
        // Like getLayoutSettings, a new wrapper per call, here over "gitProjectLayout".
        return new AnnotateLayout("gitProjectLayout", this.root);
    }

    /**
     * The named layouts the Git project window can switch between.
     */
    @NotNull
    public SettingsNode getGitPerspectives() {
        // The node is created on first request if the store lacks it, so callers get a node even
        // before anything is saved.
        return this.root.getOrCreateNode("gitPerspectives");
    }

    /**
     * The answers to the confirmations the windows ask, e.g. before closing.
     */
    @NotNull
    public DialogOptions getState() {
        // Wraps the shared ConfirmationAccess, so answers stored through it land in the
        // confirmations node and are erased by resetConfirmations.
        return new DialogOptions(getConfirmationAccess());
    }

    /**
     * The named layouts ("main", "review", ...) the Mercurial project window can switch between.
     */
    @NotNull
    public SettingsNode getPerspectives() {
        return this.root.getOrCreateNode("hgPerspectives");
    }

    @Override
    @NotNull
    public LayoutSettings getHgLogLayout() {
        LayoutSettings layoutSettings = this.hgLogLayout;
        if (layoutSettings == null) {
            UiStateSettings.reportNull(9);
        }
        return layoutSettings;
    }

    @Override
    @NotNull
    public LayoutHolder createGitAnnotateLayout() {
        // Each call makes a new holder whose AnnotateLayout is built on the "gitAnnotateLayout"
        // node under root.
        return new AnnotateLayoutHolder(this, "gitAnnotateLayout");
    }

    @Override
    @NotNull
    public LayoutHolder createHgAnnotateLayout() {
        return new AnnotateLayoutHolder(this, "hgAnnotateLayout");
    }

    @Override
    @NotNull
    public ConfigManager createTableSettings() {
        // A new TableSettings per call, but all of them share the one bounds context and the one
        // column list, so each sees the same stored columns.
        return new TableSettings(this.bounds, this.columns);
    }

    /**
     * The stored view state of the windows: the table settings, whose user interface context keeps
     * its state under "bounds".
     */
    @NotNull
    public ConfigManager getUiView() {
        // Same as createTableSettings: a new object on every call.
        return createTableSettings();
    }

    @Override
    @NotNull
    public ViewOptions getGitFileFilter() {
        ViewOptions viewOptions = this.gitFileFilter;
        if (viewOptions == null) {
            UiStateSettings.reportNull(10);
        }
        return viewOptions;
    }

    @Override
    @NotNull
    public ViewOptions getHgFileFilter() {
        ViewOptions viewOptions = this.hgFileFilter;
        if (viewOptions == null) {
            UiStateSettings.reportNull(11);
        }
        return viewOptions;
    }

    @NotNull
    public RecentPathsStore getColumnState() {
        RecentPathsStore recentPathsStore = this.columnState;
        if (recentPathsStore == null) {
            UiStateSettings.reportNull(12);
        }
        return recentPathsStore;
    }

    @Override
    @NotNull
    public DeepGitConfig getDeepGitConfig() {
        DeepGitConfig deepGitConfig = this.deepGitConfig;
        if (deepGitConfig == null) {
            UiStateSettings.reportNull(13);
        }
        return deepGitConfig;
    }

    @Override
    @NotNull
    public ConfirmationSource getConfirmationAccess() {
        ConfirmationSource confirmationSource = this.confirmationAccess;
        if (confirmationSource == null) {
            UiStateSettings.reportNull(14);
        }
        return confirmationSource;
    }

    /**
     * The stored answers of the prompts of the Mercurial window's dialogs (e.g. "never replace an
     * entered commit message"), as the settings a dialog reads and stores them with; they are kept
     * in the "prompts" node.
     */
    @NotNull
    public synchronized UiSettings getPrompts() {
        // The check and the assignment both sit inside the synchronized method, so two threads
        // asking at once get one RepositoryOptions, not two.
        if (this.prompts == null) {
            this.prompts = new RepositoryOptions(this.root.getOrCreateNode("prompts"));
        }
        return this.prompts;
    }

    /**
     * The stored answers of the optional dialogs and the remembered choices of the tasks; the same
     * object as getConfirmationAccess.
     */
    @NotNull
    public BranchStore getBranchStore() {
        return this.confirmationAccess;
    }

    @NotNull
    public FilterState getFilterState() {
        return this.filterState;
    }

    public void resetConfirmations() {
        // Erases every stored answer, so each confirmation falls back to the default its caller
        // passes to getConfirmation.
        this.confirmations.clear();
    }

    @Override
    @NotNull
    public RecentPathsSettings getPreferences() {
        // Returns the same RecentPathsStore as getColumnState, through its null check.
        return this.getColumnState();
    }

    /**
     * Indexes 0 and 1 are load's checked arguments, path and set; 1 names argument "2" because set
     * is load's third parameter, after changeListener. Indexes 2 to 14 are the getters' return
     * checks and throw IllegalStateException.
     */
    private static void reportNull(int n) {
        String string;
        int argCount;
        // The default label is written first but only catches values with no case label, here 0
        // and 1 in this switch.
        switch (n) {
            default: {
                argCount = 1;
                break;
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                argCount = 0;
            }
        }
        // Indexes 2 to 14 get an empty array, since their message has no %s to fill.
        Object[] objectArray = new Object[argCount];
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                string = "@NotNull method must not return null";
            }
        }
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                objectArray[0] = "2";
                break;
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                break;
            }
        }
        String string2 = String.format(string, objectArray);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
        }
        throw new IllegalStateException(string2);
    }
}
