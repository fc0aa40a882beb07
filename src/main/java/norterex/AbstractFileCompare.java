/*
 * Routes file compares, conflict solving and tool launches either to an external program or to
 * built-in windows. compareFiles and solveConflict do their checks and start external programs
 * straight away. They then return null or a Result lambda that opens the built-in window on a
 * dialog parent the caller supplies later. The file type registry decides compare handling, the
 * conflict solver registry decides merge handling, and the external tool config supplies tools and
 * their variables. Tool runs share one way of building variables, working directory and
 * environment, but differ in thread and error reporting. Subclasses supply the conflict solver
 * factory and the revision-bound side.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.io.QEnvAccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.miratra.q.io.EolNormalizingInputStream;
import com.miratra.q.io.FileHandle;
import com.miratra.q.io.PathUtils;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.ProcessRunner;
import com.miratra.q.io.ProcessException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFileCompare implements ConflictSolveHandler, CompareHandler, ToolLauncher {

    /**
     * Read once when the class loads, defaulting to 60000 ms. Only runTool passes it on, so only
     * its launches go to the background executor with a timeout.
     */
    private static final long REFRESH_TIMEOUT_MS = (new @QPropDescI(key = "tools.refresh.waitTimeoutMs", def = 60000, desc = "The maximum amount of time (in ms) to still wait for 'asynchronously' started tools before refreshing is invoked.") RefreshTimeoutProperty()).getLong();
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.compare");
    /**
     * Keys under which compareFiles stores each side's getPath value for the external compare
     * command.
     */
    public static final PathSetting LEFT_FILE_ARG = new PathSetting("leftLocalFile", "Left Local File");
    public static final PathSetting RIGHT_FILE_ARG = new PathSetting("rightLocalFile", "Right Local File");
    private final CommandRunner settings;
    private final FileStateProvider fileTypeRegistry;
    private final ConflictSolverRegistry editorRegistry;
    private final ToolConfig externalToolRegistry;
    private final CompareSettingsHolder preferences;
    private final ContextProvider compareOptions;
    final ViewRefresher listenerRegistry;
    final CompareServices uiContext;
    private final CompareHandlerBase stateProvider;
    final WindowContext appContext;
    /**
     * Built in the constructor from the listener factory and shared by every PanelOptions that the
     * conflict solver creates.
     */
    private final ListenerRegistry contextFactory;
    @NotNull
    private final UsageStats windowTracker;
    /**
     * When non-empty, copied into every tool's environment in place of the detected system
     * environment; see addEnvironment.
     */
    private final Map environment;
    private final FileAccess fileAccess;
    private final CompareSettingsProvider optionsStore;
    private final ConflictDetector compareSettings;

    /**
     * Called once per solveConflict with the conflict's data source. Its factory opens the view
     * after an external solver run and configures the built-in solver panel.
     */
    protected abstract ConflictSolverFactory createConflictSolver(DataSource dataSource, OperationHost host);

    /**
     * Used only by resolveLocal, and only when the side has both a revision and a data source.
     */
    protected abstract ComparedFile withRevision(@NotNull ComparedFile side, @NotNull RevisionRef revision);

    protected AbstractFileCompare(@NotNull final CompareSettingsProvider optionsStore,
                                  @NotNull final ContextProvider compareOptions,
                                  @NotNull final ConflictDetector compareSettings,
                                  @NotNull final ViewRefresher listenerRegistry,
                                  @NotNull final WindowContext appContext,
                                  final CompareHandlerBase stateProvider,
                                  @NotNull final FileAccess fileAccess,
                                  @NotNull final FileStateProvider fileTypeRegistry,
                                  @NotNull final ConflictSolverRegistry editorRegistry,
                                  @NotNull final ToolConfig externalToolRegistry,
                                  @NotNull final CompareSettingsHolder preferences,
                                  @NotNull final ListenerFactory listenerFactory,
                                  @NotNull final CompareServices uiContext,
                                  @NotNull final CommandRunner settings,
                                  @NotNull final Map environment,
                                  @NotNull final UsageStats windowTracker) {
        this.optionsStore = optionsStore;
        this.compareOptions = compareOptions;
        this.compareSettings = compareSettings;
        this.fileTypeRegistry = fileTypeRegistry;
        this.editorRegistry = editorRegistry;
        this.externalToolRegistry = externalToolRegistry;
        this.preferences = preferences;
        this.uiContext = uiContext;
        this.listenerRegistry = listenerRegistry;
        this.stateProvider = stateProvider;
        this.appContext = appContext;
        this.fileAccess = fileAccess;
        this.settings = settings;
        this.environment = environment;
        this.windowTracker = windowTracker;
        contextFactory = new ListenerRegistry(listenerFactory);
    }

    @Override
    @NotNull
    public final LocalContent getFileState(@NotNull final DataSource file, boolean detect) {
        // Delegates to stateProvider; solveConflict calls this four times per conflict and
        // fillToolParams once more per opened file.
        return stateProvider.getFileState(file, detect);
    }

    @Override
    public boolean supportsFile(final String fileName) {
        // True when the file type hands compares or opens to an external program; built-in text
        // compare alone does not count.
        final FileStateProvider.FileType state = fileTypeRegistry.forFileName(fileName);
        return state.isExternalCompare() || state.isExternalOpen();
    }

    @Override
    public boolean isSupported(final String fileName) {
        // Asks the conflict solver registry, not the file type registry, so only merge tooling is
        // considered.
        return editorRegistry.forFileName(fileName).isExternal();
    }

    @Override
    @Nullable
    public final Result compareFiles(@NotNull final ComparedFile left, @NotNull final ComparedFile right, @NotNull final String title, boolean confirmIfEqual, @NotNull final DialogParent parent) {
        final String leftName = left.getPathName();
        final String rightName = right.getPathName();
        final FileStateProvider.FileType leftState = fileTypeRegistry.forFileName(leftName);
        // Both names must map to the identical FileType object; otherwise the registry's type for
        // an empty name is used. For example, a.txt against b.png falls back instead of using
        // either side's type.
        final FileStateProvider.FileType state = leftState == fileTypeRegistry.forFileName(rightName) ? leftState : fileTypeRegistry.forFileName("");
        // The equality check runs first, so identical files start no external tool unless the user
        // confirms.
        if (!checkCompareNeeded(left, right, confirmIfEqual, parent)) {
            return null;
        } else {
            Result result;
            if (state.isExternalCompare()) {
                final String leftEncoding = left.getContent().getEncoding();
                final String rightEncoding = right.getContent().getEncoding();
                final Path leftLocalPath = left.getLocalPath();
                final Path rightLocalPath = right.getLocalPath();
                final Path leftPath = left.getPath();
                final Path rightPath = right.getPath();
                // The params map gets each side's getPath value, while the command's own arguments
                // use getLocalPath together with each side's encoding and label.
                final Map params = new HashMap();
                LEFT_FILE_ARG.put(PathUtils.toPathString(leftPath), params);
                RIGHT_FILE_ARG.put(PathUtils.toPathString(rightPath), params);
                state.createCompareCommand(leftLocalPath, leftEncoding, left.getLabel(), rightLocalPath, rightEncoding, right.getLabel(), parent, params).execute();
                // The command was already executed here, so there is nothing left for the caller
                // to open.
                result = null;
            } else if (state.isExternalOpen()) {
                // Open-only types get one open command per side and no compare.
                state.createOpenCommand(left.getLocalPath(), parent).execute();
                state.createOpenCommand(right.getLocalPath(), parent).execute();
                result = null;
            } else {
                // Resolved before the lambda is built, so the window later receives the
                // revision-bound sides.
                final ComparedFile leftSide = resolveLocal(left);
                final ComparedFile rightSide = resolveLocal(right);
                result = (dialogParent) -> {
                    // Two revisioned sides get the text compare window. Otherwise the file compare
                    // view opens, and its flag is true when exactly one side has a revision. A
                    // title 'Foo' becomes '[Foo] - File Compare', while '[Foo]' is not wrapped
                    // again.
                    if (leftSide.getRevision() != null && rightSide.getRevision() != null) {
                        (new TextCompareWindow(appContext, leftSide, rightSide, dialogParent, preferences.getCurrent(), optionsStore.getCompareSettings(), compareOptions, listenerRegistry, fileAccess, uiContext, settings)).open();
                    } else {
                        (new FileCompareView(appContext, (title.startsWith("[") ? title : "[" + title + "]") + " - File Compare", leftSide, rightSide, dialogParent, leftSide.getRevision() != null || rightSide.getRevision() != null, preferences.getCurrent(), optionsStore.getCompareSettings(), compareOptions, listenerRegistry, fileAccess, uiContext, settings)).open();
                        // Only this branch records usage, under window.compare.
                        windowTracker.recordInvocation("window.compare");
                    }

                };
            }

            return result;
        }
    }

    @Override
    public boolean isAvailable() {
        // Available only when an external conflict solver is registered.
        return editorRegistry.hasExternalConflictSolver();
    }

    @Override
    @Nullable
    public final Result solveConflict(final DataSource file, final ConflictFiles conflictFiles, final OperationHost host, final DialogParent parent) throws IOException {
        final ConflictSolverChecker checker = editorRegistry.forFileName(file.getRelativePath());
        final LocalContent content = getFileState(file, true);
        // Each of the four content slots takes the detected state of the same data source; the
        // third reuses content, the others detect again.
        final ConflictFileSet fileSet = new ConflictFileSet(conflictFiles.getLeftPath(), conflictFiles.getLeftRevision(), conflictFiles.getBasePath(), conflictFiles.getBaseRevision(), conflictFiles.getRightPath(), conflictFiles.getRightRevision(), conflictFiles.getMergedPath(), getFileState(file, true), getFileState(file, true), content, getFileState(file, true), conflictFiles.isSwapped());
        final String title = "[" + file.getName() + "] - Conflict Solver";
        // Created before branching because both paths use it: the external path opens it for
        // refreshing, and the built-in path puts it in the solver's options.
        final ConflictSolverFactory solverFactory = createConflictSolver(conflictFiles.getSource(), host);
        if (checker.isExternal()) {
            // A failed invocation or disabled refresh-after-external ends here with no Result.
            if (!checker.invoke(fileSet, content.getEncoding(), title, parent) || !editorRegistry.isRefreshAfterExternal()) {
                return null;
            }

            return (dialogParent) -> {
                solverFactory.open(dialogParent);
            };
        } else {
            // The first file that fails the text check jumps to the prompt, so later files are not
            // checked. Choosing Force Opening continues with all four.
            try {
                fileAccess.checkTextFile(fileSet.getLeftFile(), fileSet.getLeftContent());
                fileAccess.checkTextFile(fileSet.getBaseFile(), fileSet.getBaseContent());
                fileAccess.checkTextFile(fileSet.getRightFile(), fileSet.getRightContent());
                fileAccess.checkTextFile(fileSet.getMergedFile(), fileSet.getMergedContent());
            } catch (FileOpenException e) {
                if (!Dialogs.confirm("sgFileCompareConflictSolverNoTextFile", "Conflict Solver", "Could not open Conflict Solver for '" + file.getRelativePath() + "', because it seems to be no text file.", e.getReason().toString(), "Force Opening", true, parent)) {
                    return null;
                }
            }

            // The base side passed to the solver wraps the right path, with the detected content
            // given for both content arguments.
            final CompareSideImpl baseSide = new CompareSideImpl(new LocalFileRevision(conflictFiles.getRightPath(), content, content), conflictFiles.getSource());
            // The solver source is built with true, and its second element is the file handle
            // passed to setInput. The base-changes source is built with false against the merged
            // file and its content.
            final ControlPair solverSource = ToolPanelBase.createConflictSource(fileSet, true);
            final ControlPair baseChangesSource = ToolPanelBase.createConflictSourceFor(fileSet, false, fileSet.getMergedFile(), fileSet.getMergedContent());
            final ConflictSource conflictSource = (ConflictSource) solverSource.first;
            final ConflictSource baseConflictSource = (ConflictSource) baseChangesSource.first;
            final FileHandle fileHandle = (FileHandle) solverSource.second;
            // All windows are created only when the Result runs. The base view gets the default
            // detector and factory with merge settings for true, while the solver gets the
            // configured detector and factory with merge settings for false.
            return (dialogParent) -> {
                final PanelOptions baseOptions = new PanelOptions(ConflictDetector.DEFAULT, ConflictSolverFactory.DEFAULT, preferences, optionsStore.getMergeSettings(true), compareOptions, uiContext.getTextSettings(), contextFactory, settings, uiContext.getPreferences());
                final ConflictBaseView baseView = new ConflictBaseView(this, "[" + file.getName() + "] - Base Changes", fileSet.getLeftTitle(), fileSet.getBaseTitle(), baseConflictSource, baseOptions);
                final PanelOptions solverOptions = new PanelOptions(compareSettings, solverFactory, preferences, optionsStore.getMergeSettings(false), compareOptions, uiContext.getTextSettings(), contextFactory, settings, uiContext.getPreferences());
                // Editable panel (readOnly false) with the base view as its base-changes action.
                final ConflictSolverPanel solverPanel = new ConflictSolverPanel(appContext, title, false, baseView, solverOptions, listenerRegistry, uiContext.getConfigManager().getUiContext());
                // Opened and counted before input is set, the same order ConflictBaseView.activate
                // uses.
                solverPanel.open();
                windowTracker.recordInvocation("window.conflictSolver");
                solverPanel.setInput(conflictSource, fileSet.getLeftTitle(), fileSet.getRightTitle(), fileSet.getBaseTitle(), baseSide, fileHandle);
                // Lets solver refresh events reload the base-changes window if it is open.
                solverPanel.addConflictListener(new ConflictSolverListener(this, baseView));
            };
        }
    }

    @Override
    @Nullable
    public final Result openFile(@NotNull final DataSource file, @NotNull final DialogParent parent) throws OperationFailedException {
        final Path path = file.getLocalPath();
        if (!Files.exists(path)) {
            String name = file.getName();
            // Revisions that show absolute paths put the full local path in the message instead of
            // the bare name.
            if (file.getRevision().showsAbsolutePath()) {
                name = PathUtils.toDisplayString(path);
            }

            throw new OperationFailedException("File '" + name + "' is not available locally.");
        } else {
            final String fileName = PathUtils.getFileName(path);
            // The match depends on the file name and on whether the path is a regular file, so a
            // directory can match differently.
            final FileOpenSpec tool = externalToolRegistry.findTool(fileName, Files.isRegularFile(path));
            if (tool == null) {
                return (dialogParent) -> Dialogs.showError("sgFileCompareInvokerNoMatchingTool", "Open", "No matching external tool found for '" + fileName + "'.", "You may configure the external tools in the preferences.", false, dialogParent);
            } else {
                final Map params = new HashMap();
                this.fillToolParams(file, params);
                // No timeout and no callback, so runToolAsync runs the launcher directly on this
                // thread.
                this.runToolAsync(tool, params, null, null, parent);
                return null;
            }
        }
    }

    @Override
    public void runTool(@NotNull final FileOpenSpec tool, @NotNull final Map params, @NotNull final DialogParent parent, @NotNull final Runnable onFinished) {
        // Timeout and callback are given together, as runToolAsync requires. The launch then goes
        // to the background executor, and onFinished runs after it even on failure.
        this.runToolAsync(tool, params, REFRESH_TIMEOUT_MS, onFinished, parent);
    }

    @Override
    public final void executeTool(@NotNull final FileOpenSpec tool, @NotNull final Map params, @NotNull final CommandListener listener, @NotNull final DialogParent parent) {
        try {
            final ToolContext toolContext = externalToolRegistry.getVariables();
            final Map variables = new HashMap();
            variables.putAll(toolContext.getVariables());
            // Caller params are added last, so they override tool variables with the same key; the
            // working directory comes from this merged map.
            variables.putAll(params);
            final Path workingDir = getTargetPath(variables);
            final ProcessStreamAdapter streams = new ProcessStreamAdapter(listener);
            // The detector is stopped whatever the outcome, through the inner finally.
            final HangingProcessDetector detector = new HangingProcessDetector(null, settings.getExecutor(), new ActivityDialogHandler(parent), parent);
            final List commandLine = Arrays.asList(tool.getExecutable().buildCommandLine(CollectionUtils.toStringMap(variables)));
            listener.showExecutedCommand(workingDir, commandLine);
            final Consumer<Map> environmentSetup = (env) -> {
                this.addEnvironment(env);
                // For a command whose first element is exactly 'perl.exe' (case-sensitive), no
                // label path entry is added; the base environment still is.
                if (((String) commandLine.get(0)).equals("perl.exe")) {
                    return;
                }
                String label = toolContext.getLabel();
                // A null label adds nothing.
                if (label != null) {
                    ControlPair entry = IoUtils.createPathEntry(label, env);
                    env.put((String) entry.first, (String) entry.second);
                }
            };

            try {
                int exitCode = ProcessRunner.run(commandLine, environmentSetup, workingDir, streams.stdout(), streams.stderr(), streams.stdin(), false, detector, null, settings.getExecutor());
                if (exitCode != 0) {
                    listener.onFailure();
                }
            } finally {
                detector.stop();
            }
        } catch (FileNotFoundException e) {
            // This catch must stay before the IOException one, because FileNotFoundException is
            // its subclass and Java rejects the reversed order.
            LOG.error("Command not found", e);
            listener.showError("'" + tool.getExecutable().getDisplayName() + "' could not be invoked.");
        } catch (IOException | ProcessException e) {
            String message = e.getMessage();
            listener.showError(message != null ? message : "An I/O error has occurred.");
        }

    }

    /**
     * A configured environment replaces detection. With none, Windows copies the system
     * environment unless detect.env.windows is false, and other platforms add nothing. In every
     * case QBOOTLOADER_CHECK_PORT is removed last, whichever source supplied it.
     */
    protected void addEnvironment(Map env) {
        if (this.environment.isEmpty()) {
            if (UiPlatform.isWindows() && Settings.getBoolean("detect.env.windows", true)) {
                env.putAll(QEnvAccess.getEnvironment(false));
            }
        } else {
            env.putAll(this.environment);
        }

        env.remove("QBOOTLOADER_CHECK_PORT");
    }

    /**
     * Launches through the tool's executable, on the executor when a timeout is given and on the
     * calling thread otherwise, and shows failures as error dialogs on parent.
     */
    private void runToolAsync(@NotNull final FileOpenSpec tool, @NotNull final Map params, @Nullable final Long timeoutMs, @Nullable final Runnable onFinished, @NotNull final DialogParent parent) {
        // Timeout and callback must be both present or both absent.
        Assertions.assertTrue((timeoutMs != null ? 1 : 0) == (onFinished != null ? 1 : 0));
        // Unlike executeTool, the working directory comes from params alone, before tool variables
        // are merged in.
        final Path workingDir = getTargetPath(params);
        final ToolContext toolContext = externalToolRegistry.getVariables();
        final Map variables = new HashMap();
        variables.putAll(toolContext.getVariables());
        variables.putAll(params);
        final Consumer<Map> environmentSetup = (env) -> {
            this.addEnvironment(env);
        };
        final BackgroundContext executor = settings.getExecutor();
        final Runnable launcher = () -> {
            try {
                tool.getExecutable().launch(CollectionUtils.toStringMap(variables), environmentSetup, timeoutMs, toolContext.getLabel(), workingDir);
            } catch (FileNotFoundException e) {
                String message = e.getMessage();
                Dialogs.showError("sgFileCompareInvokerFailedNoFile", "Open", message != null ? message : "'" + tool.getExecutable().getDisplayName() + "' could not be invoked.", (String) null, false, parent);
            } catch (IOException e) {
                String message = e.getMessage();
                Dialogs.showError("sgFileCompareInvokerFailedIO", "Open", message != null ? message : "An I/O error has occurred.", (String) null, false, parent);
            } finally {
                // In finally, so the callback also runs after errors.
                if (onFinished != null) {
                    onFinished.run();
                }

            }

        };
        if (timeoutMs != null) {
            executor.execute(launcher);
        } else {
            launcher.run();
        }

    }

    /**
     * Fills the five keys a tool can reference: path, name, ASCII file URI, detected encoding and
     * repository root.
     */
    private void fillToolParams(@NotNull final DataSource file, final Map params) throws PathException {
        final Path path = file.getLocalPath();
        final String encoding = this.getFileState(file, true).getEncoding();
        FileOpenSpec.FILE_PATH.put(PathUtils.toPathString(path), params);
        FileOpenSpec.FILE_NAME.put(PathUtils.getFileName(path), params);
        FileOpenSpec.FILE_URI.put(path.toUri().toASCIIString(), params);
        FileOpenSpec.ENCODING.put(encoding, params);
        FileOpenSpec.REPOSITORY_ROOT.put(PathUtils.toPathString(file.getRepository().getRootDir()), params);
    }

    private ComparedFile resolveLocal(final ComparedFile side) {
        final RevisionRef revision = side.getRevision();
        final DataSource file = side.getFile();
        // Returned unchanged unless both revision and data source are present.
        return revision != null && file != null ? this.withRevision(side, revision) : side;
    }

    /**
     * True means open the compare. Missing content handles or an I/O error (logged) allow it,
     * while contents equal after EOL normalization stop it unless confirmIfEqual lets the user
     * choose.
     */
    private boolean checkCompareNeeded(@NotNull final ComparedFile left, @NotNull final ComparedFile right, boolean confirmIfEqual, @NotNull final DialogParent parent) {
        final FileContents leftContents = left.getFileHandle();
        final FileContents rightContents = right.getFileHandle();
        if (leftContents != null && rightContents != null) {
            try {
                if (!sameBytes(true, leftContents, rightContents)) {
                    return true;
                } else if (!confirmIfEqual) {
                    return false;
                } else {
                    String detail;
                    String hideKey;
                    // This second, raw comparison only picks the message and hide key: 'a\r\nb'
                    // against 'a\nb' is equal when normalized but not raw, giving
                    // compare.contentEqual.
                    if (sameBytes(false, leftContents, rightContents)) {
                        detail = "Both file contents are byte-wise equal.";
                        hideKey = "compare.binaryEqual";
                    } else {
                        detail = "Both file contents are equal except of line-endings (EOL).";
                        hideKey = "compare.contentEqual";
                    }

                    return Dialogs.confirmUnlessHidden("sgFileCompareNoChanges", "File Compare", "Open the file compare though no changes will be shown?", detail + "\nTo see the file contents anyway, click 'Open'.", "Open", this.uiContext.getPreferences(), hideKey, parent);
                }
            } catch (IOException | OperationFailedException e) {
                LOG.warn("IO/error comparing binary files " + leftContents + " and " + rightContents + ": " + e.getLocalizedMessage());
                return true;
            }
        } else {
            return true;
        }
    }

    private static boolean sameBytes(final boolean normalizeEol, final FileContents left, final FileContents right) throws IOException, OperationFailedException {
        // Both streams are open at once through the nested read callbacks, and each side gets the
        // same wrapping.
        return left.read((leftStream) -> right.read((rightStream) -> IoUtils.contentEquals(wrapStream(leftStream, normalizeEol), wrapStream(rightStream, normalizeEol))));
    }

    private static @NotNull
    InputStream wrapStream(InputStream stream, boolean normalizeEol) {
        return normalizeEol ? new EolNormalizingInputStream(stream) : stream;
    }

    // prefers the repository root, falls back to the file path
    @Nullable
    private static Path getTargetPath(final Map params) {
        // Null when neither key gives a path; either result is normalized.
        Path path = PathUtils.toPath((String) params.get(FileOpenSpec.REPOSITORY_ROOT.getKey()));
        if (path != null) {
            return IoUtils.normalize(path);
        } else {
            path = PathUtils.toPath((String) params.get(FileOpenSpec.FILE_PATH.getKey()));
            return path != null ? IoUtils.normalize(path) : null;
        }
    }
}
