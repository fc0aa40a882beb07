/*
 * Collects one launch context for an external tool, turns it into the tool's variable values and
 * launches the tool. configure stores the targets, commits and paths, works out a shared parent
 * path, and records through validate whether the context suits the tool. It must run before
 * execute, which reads targets. execute fills two maps from whichever context fields the tool's
 * keys need: values for the launch and displayValues for the confirmation text. It then calls
 * launch, either directly or from a confirm dialog. launch either schedules an asynchronous run or
 * hands a LaunchCallback to the task runner, and both routes call promptForInputs first.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a single context for an external tool and is responsible to launching the tool.
 */
public final class ToolRunner {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.tool");

    /**
     * Last paths chosen in the open, save and directory dialogs. Being static, they are shared by
     * every runner and give the starting location of the next dialog.
     */
    private static Path openedFilePath;
    private static Path savedFilePath;
    private static Path selectedDirectoryPath;

    /**
     * Package-visible so that LaunchCallback can read the tool, the launcher and the parent
     * window.
     */
    final FileOpenSpec tool;
    private final OperationHost taskRunner;
    final ToolLauncher toolLauncher;
    private final FileResolver fileResolver;
    final DialogParent parentWindow;
    /**
     * Keys that the tool's file starter uses, read once at construction; supports checks against
     * this set.
     */
    private final Set optionKeys;
    @Nullable
    private Object singleTarget;
    @Nullable
    private StoredRepository fileSelection;
    private Collection targets;
    @Nullable
    private Path commonParentPath;
    @Nullable
    private CommitIdentity primaryOutput;
    @Nullable
    private CommitIdentity secondaryOutput;
    @Nullable
    private Path explicitPath;
    @Nullable
    private String extraArgument;
    /**
     * Result of validate, recomputed on every configure call; false until the first one.
     */
    private boolean valid;

    public static ToolRunner create(FileOpenSpec tool, OperationHost taskRunner, ToolLauncher toolLauncher, FileResolver fileResolver, DialogParent parentWindow) {
        return new ToolRunner(tool, taskRunner, toolLauncher, fileResolver, parentWindow);
    }
    
    /**
     * The NullFileResolver throws on every call, so configure works only while singleTarget is
     * null and targets is empty.
     */
    public static ToolRunner create(FileOpenSpec tool, OperationHost taskRunner, ToolLauncher toolLauncher, DialogParent parentWindow) {
        return new ToolRunner(tool, taskRunner, toolLauncher, new NullFileResolver(), parentWindow);
    }
    
    private ToolRunner(FileOpenSpec tool, OperationHost taskRunner, ToolLauncher toolLauncher, FileResolver fileResolver, DialogParent parentWindow) {
        this.tool = tool;
        this.taskRunner = taskRunner;
        this.toolLauncher = toolLauncher;
        this.fileResolver = fileResolver;
        this.parentWindow = parentWindow;
        optionKeys = tool.getFileStarter().allKeys();
    }
    
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Returns silently, without launching, whenever the context lacks something a used key needs.
     * A PathException raised while resolving paths is shown in an error dialog instead.
     */
    public void execute() {
        try {
            Map values = new HashMap();
            Map displayValues = new HashMap();

            // The root path is taken from the single target first, then the shared parent of
            // targets, then the explicit path, then the file selection's path; with none of these
            // there is nothing to run on. Targets without a shared parent leave the root null, but
            // execution continues.
            Path repositoryRootPath = null;
            if (singleTarget != null) {
                repositoryRootPath = fileResolver.getPath(singleTarget);
            } else if (targets.size() > 0) {
                if (commonParentPath != null) {
                    repositoryRootPath = commonParentPath;
                }
            } else if (explicitPath != null) {
                repositoryRootPath = explicitPath;
            } else if (fileSelection != null) {
                repositoryRootPath = fileSelection.getPath();
            } else {
                return;
            }

            DataSource fileInfo = null;
            // A data source is needed only when a per-file key is used. A lone target is matched
            // with the flag false, while a one-element targets collection is matched with true. A
            // file selection instead gets a data source for its path at RepoPath.ROOT.
            if (supports(FileOpenSpec.FILE_PATH_KEY) || supports(FileOpenSpec.FILE_NAME_KEY) || supports(FileOpenSpec.FILE_URI_KEY) || supports(FileOpenSpec.ENCODING_KEY)) {
                if (singleTarget != null) {
                    if (!tool.matches(fileResolver.getDisplayName(singleTarget), false)) {
                        return;
                    }
                    fileInfo = fileResolver.getFileInfo(singleTarget);
                } else if (targets.size() == 1) {
                    Object target = targets.iterator().next();
                    if (!tool.matches(fileResolver.getDisplayName(target), true)) {
                        return;
                    }
                    fileInfo = fileResolver.getFileInfo(target);
                } else if (fileSelection != null) {
                    fileInfo = DataSourceImpl.create(fileSelection.getPath(), RepoPath.ROOT);
                } else {
                    return;
                }
            }

            // Local paths of all targets, used for the file list and for marking files changed
            // after an asynchronous run.
            List targetPaths;
            if (singleTarget != null) {
                targetPaths = Collections.singletonList(fileResolver.getFileInfo(singleTarget).getLocalPath());
            } else if (targets.size() > 0) {
                targetPaths = new ArrayList();
                for (Iterator it = targets.iterator(); it.hasNext(); ) {
                    Object target = it.next();

                    targetPaths.add(fileResolver.getFileInfo(target).getLocalPath());
                }
            } else {
                targetPaths = Collections.emptyList();
            }

            List fileList = null;
            if (supports(FileOpenSpec.SELECTION_FILE_KEY)) {
                // A file-list tool with no targets cannot run.
                if (targetPaths.isEmpty()) {
                    return;
                }
                fileList = targetPaths;
            }

            if (fileInfo != null) {
                Path path = fileInfo.getLocalPath();
                String encoding = toolLauncher.getFileState(fileInfo, true).getEncoding();
                
                FileOpenSpec.FILE_PATH_KEY.setValues(PathUtils.pathToString(path), values, displayValues);
                FileOpenSpec.FILE_NAME_KEY.setValues(PathUtils.getName(path), values, displayValues);
                FileOpenSpec.FILE_URI_KEY.setValues(path.toUri().toASCIIString(), values, displayValues);
                
                FileOpenSpec.ENCODING_KEY.setValues(encoding, values, displayValues);
             }

            if (supports(FileOpenSpec.COMMIT_KEY)) {
                // A commit key without a primary commit aborts; a second commit is optional at
                // this point.
                if (primaryOutput == null) {
                    return;
                } else {
                    // Each commit key is set separately per map: the full name goes into values
                    // for the tool, and the abbreviated id goes into displayValues for the
                    // confirmation text.
                    FileOpenSpec.COMMIT_KEY.setValue(primaryOutput.getFullName(), values);
                    FileOpenSpec.COMMIT_KEY.setValue(primaryOutput.getAbbreviatedId(), displayValues);

                    if (secondaryOutput != null) {
                        FileOpenSpec.COMMIT_2_KEY.setValue(secondaryOutput.getFullName(), values);
                        FileOpenSpec.COMMIT_2_KEY.setValue(secondaryOutput.getAbbreviatedId(), displayValues);
                    }
                }
            }

            // With several targets, each target's resolved path is collected. If the paths differ,
            // the set holds more than one entry and no root path is passed on. Example: targets
            // resolving to /a and /b give two entries, so REPOSITORY_ROOT_PATH_KEY stays unset.
            // Targets resolving to /a and /a give one entry, and adding the root /a again leaves
            // the set unchanged. This set also becomes the command names of a LaunchCallback.
            Set repositories = new HashSet();
            if (singleTarget == null && targets.size() > 0) {
                for (Iterator it = targets.iterator(); it.hasNext(); ) {
                    Object target = it.next();
                    repositories.add(fileResolver.getPath(target));
                }
            }
            if (repositories.size() > 1) {
                repositoryRootPath = null;
            }
            if (repositoryRootPath != null) {
                repositories.add(repositoryRootPath);

                FileOpenSpec.REPOSITORY_ROOT_PATH_KEY.setValues(PathUtils.pathToString(repositoryRootPath), values, displayValues);
            }

            if (extraArgument != null) {
                FileOpenSpec.REMOTE_URL_KEY.setValues(extraArgument, values, displayValues);
            }

            // Without confirmation the tool launches right away. Otherwise the configured message
            // is expanded with displayValues, falling back to a generic question when it is absent
            // or fails to parse. The dialog's callback receives the same data that launch would.
            if (!tool.isRequiresConfirmation()) {
                launch(values, repositories, targetPaths, fileList);
            } else {
                String confirmMessage = tool.getConfirmationMessage();
                if (confirmMessage != null) {
                    try {
                        confirmMessage = MessageTemplate.expand(confirmMessage, CollectionUtils.toStringMap(displayValues));
                    } catch (ParseException e) {
                        confirmMessage = null;

                        LOG.debug(e.getMessage());
                    }
                }
                if (confirmMessage == null) {
                    confirmMessage = "Do you want to invoke '" + tool.getName() + "'?";
                }

                new ConfirmDialog("sgToolInvoke", tool.getName(), confirmMessage, "Confirm to proceed invoking the external tool.", "Proceed", false, parentWindow).open(
                        new ToolConfirmCallback(this, values, repositories, targetPaths, fileList));
            }
        } catch (PathException e) {
            ErrorDialogs.show(e, false, parentWindow);
        }
    }

    public String prepareArgument(@NotNull String argument) {
        boolean fileSelectionNecessary = tool.isRequiresConfirmation();
        for (Iterator it = tool.getFileStarter().allKeys().iterator(); it.hasNext(); ) {
            String key = (String) it.next();

            fileSelectionNecessary |= FileOpenSpec.FILE_OPEN_KEY.getKey().equals(key) || FileOpenSpec.FILE_SAVE_KEY.getKey().equals(key) || FileOpenSpec.DIR_SELECT_KEY.getKey().equals(key);
        }
        return argument;
   }

    public void configure(@Nullable Object singleTarget, @Nullable StoredRepository fileSelection, Collection targets, @Nullable CommitIdentity primaryCommit, @Nullable CommitIdentity secondaryCommit, @Nullable Path repositoryRootPath, @Nullable String extraArgument) {
        Assertions.assertTrue(fileResolver != null || singleTarget == null && fileSelection == null && targets.isEmpty());

        this.explicitPath = repositoryRootPath;
        // singleTarget and fileSelection are kept only when targets is empty, and targets must not
        // be null. For example, a single target passed together with two targets is stored as
        // null, and only the two targets are used.
        this.singleTarget = targets.isEmpty() ? singleTarget : null;
        this.fileSelection = targets.isEmpty() ? fileSelection : null;
        this.targets = targets;
        this.primaryOutput = primaryCommit;
        this.secondaryOutput = secondaryCommit;
        this.extraArgument = extraArgument;
        Path candidatePath = null;
        // The common parent is kept only while every target resolves to an equal Path; a
        // differing or null path for a later target clears it. For paths
        // A, A, B it ends null.
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            Object target = it.next();
            Path path = fileResolver.getPath(target);
            if (candidatePath == null || candidatePath.equals(path)) {
                candidatePath = path;
            } else {
                candidatePath = null;
                break;
            }
        }
        this.commonParentPath = candidatePath;

        // Validation runs last because it reads every field set above, including commonParentPath.
        valid = validate();
    }

    void launch(Map values, Set repositories, @NotNull List targetPaths, @Nullable List fileList) {
        // When the tool does not wait, a scheduled command prompts for inputs and runs the tool.
        // When it waits, the task runner gets a LaunchCallback under an interruptible task named
        // after the tool.
        if (!tool.isWaitUntilFinished()) {
            taskRunner.scheduleCommand((repo, panel, monitor, isManualOperation) -> {
                if (!promptForInputs(fileList, values)) {
                    return null;
                }
                toolLauncher.runTool(tool, values, parentWindow, () -> {
                    Iterator it = targetPaths.iterator();
                    while (it.hasNext()) {
                        Path path = (Path) it.next();
                        // Each file is marked as changed, and its parent, when present, is marked
                        // for its children; a path without a parent is skipped. The flush runs
                        // once, after all marks.
                        FilterOperation.markChanged(path, ChangeKind.FILE);
                        Path parent = path.getParent();
                        if (parent != null) {
                            FilterOperation.markChanged(parent, ChangeKind.CHILDREN);
                        }
                    }
                    FilterOperation.flush();
                });
                return null;
            });
        } else {
            taskRunner.refreshModels(new LaunchCallback(this, repositories, fileList, values), new TaskName("Tool " + tool.getName()).setInterruptible(true));
        }
    }

    private boolean supports(PathSetting key) {
        return optionKeys.contains(key.getKey());
    }

    /**
     * Shows the open, save and directory dialogs in that order, only for keys the tool uses, each
     * through syncExec so the caller waits for the result. A dialog that leaves its key unset in
     * values stops the chain and returns false. The chosen path is also stored in the matching
     * static field for the next dialog.
     */
    final boolean promptForInputs(@Nullable List fileList, Map values) throws OperationFailedException {
        if (supports(FileOpenSpec.FILE_OPEN_KEY)) {
            ResourceManager.syncExec(() -> {
                FileDialogs.createOpenDialog(null, new OpenFileSettings("Open File"), "Open File").show(openedFilePath, parentWindow, path -> {
                    openedFilePath = path;
                    FileOpenSpec.FILE_OPEN_KEY.setValue(PathUtils.pathToString(path), values);
                });
            });

            if (!values.containsKey(FileOpenSpec.FILE_OPEN_KEY.getKey())) {
                return false;
            }
        }

        if (supports(FileOpenSpec.FILE_SAVE_KEY)) {
            ResourceManager.syncExec(() -> {
                FileDialogs.createSaveDialog(null, SaveFileSettings.create("Save File"), "Save File").show(savedFilePath, parentWindow, path -> {
                    savedFilePath = path;
                    FileOpenSpec.FILE_SAVE_KEY.setValue(PathUtils.pathToString(path), values);
                });
            });

            if (!values.containsKey(FileOpenSpec.FILE_SAVE_KEY.getKey())) {
                return false;
            }
        }

        if (supports(FileOpenSpec.DIR_SELECT_KEY)) {
            ResourceManager.syncExec(() -> {
                Dialogs.chooseDirectory(selectedDirectoryPath, "Select Directory", parentWindow, path -> {
                    selectedDirectoryPath = path;
                    FileOpenSpec.DIR_SELECT_KEY.setValue(PathUtils.pathToString(path), values);
                });
            });

            if (!values.containsKey(FileOpenSpec.DIR_SELECT_KEY.getKey())) {
                return false;
            }
        }

        // The file list is written last, so cancelling a dialog leaves no temporary file. Failures
        // to create or write it surface as OperationFailedException.
        if (fileList != null) {
            Path fileListPath = writeFileList(fileList);

            FileOpenSpec.SELECTION_FILE_KEY.setValue(PathUtils.pathToString(fileListPath), values);
        }

        return true;
    }

    /**
     * Creates a temporary file and writes one path per line in UTF-8, each followed by the
     * platform line separator; for example, two paths give two lines. The try-with-resources
     * closes the writer even when a write fails.
     */
    @NotNull
    private Path writeFileList(List fileList) throws OperationFailedException {
        Path fileListPath;
        try {
            fileListPath = TempDirectory.createTempFile("tool", "", FileOpenSpec.SELECTION_FILE_KEY.getKey());
        } catch (IOException e) {
            throw new OperationFailedException("Could not create file list file.", e);
        }

        try(BufferedWriter output = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(fileListPath), "UTF-8"))) {
            Iterator it = fileList.iterator();
            while (it.hasNext()) {
                Path targetPath = (Path) it.next();

                output.write(PathUtils.pathToString(targetPath));
                output.newLine();
            }
        } catch (IOException e) {
            throw new OperationFailedException("Could not write file list file " + PathUtils.pathToString(fileListPath) + ".", e);
        }

        return fileListPath;
    }

    /**
     * Checks, key by key, that the configured context holds what each key the tool uses needs; the
     * first unmet need returns false.
     */
    private boolean validate() {
        if (supports(FileOpenSpec.FILE_PATH_KEY) || supports(FileOpenSpec.FILE_NAME_KEY) || supports(FileOpenSpec.FILE_URI_KEY) || supports(FileOpenSpec.ENCODING_KEY)) {
            if (singleTarget != null) {
                if (!tool.matches(fileResolver.getDisplayName(singleTarget), false)) {
                    return false;
                }
            } else if (targets.size() == 1) {
                Object target = targets.iterator().next();
                if (!tool.matches(fileResolver.getDisplayName(target), true)) {
                    return false;
                }
            } else if (fileSelection != null) {
                // A file selection is matched by the name of its path, with the flag false.
                if (!tool.matches(PathUtils.getName(fileSelection.getPath()), false)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (supports(FileOpenSpec.SELECTION_FILE_KEY)) {
            // A file list needs a single target or at least one target, and each entry in targets
            // must match the tool with the flag true.
            if (targets.isEmpty() && singleTarget == null) {
                return false;
            } else {
                for (Iterator it = targets.iterator(); it.hasNext(); ) {
                    Object target = it.next();

                    if (!tool.matches(fileResolver.getDisplayName(target), true)) {
                        return false;
                    }
                }
            }
        }

        // The root path key needs a resolvable single target, a shared parent for the targets, or
        // else an explicit path or a file selection.
        if (supports(FileOpenSpec.REPOSITORY_ROOT_PATH_KEY)) {
            if (singleTarget != null) {
                if (fileResolver.getPath(singleTarget) == null) {
                    return false;
                }
            } else if (targets.size() > 0) {
                if (commonParentPath == null) {
                    return false;
                }
            } else if (explicitPath == null && fileSelection == null) {
                return false;
            }
        }

        if (supports(FileOpenSpec.REMOTE_URL_KEY) && extraArgument == null) {
            return false;
        }
        // The number of commits must fit the keys: using COMMIT_2_KEY requires a second commit,
        // and not using it forbids one. For example, a primary and a secondary commit with only
        // COMMIT_KEY used is invalid.
        if (supports(FileOpenSpec.COMMIT_KEY)) {
            if (primaryOutput == null) {
                return false;
            } else if (supports(FileOpenSpec.COMMIT_2_KEY)) {
                if (secondaryOutput == null) {
                    return false;
                }
            } else if (secondaryOutput != null) {
                return false;
            }
            
            // refsNotShas has three values. True requires each given commit to be a RefRevision,
            // false forbids any RefRevision, and null places no limit.
            Boolean refsNotShas = tool.getRefsNotShas();
            if (Boolean.TRUE.equals(refsNotShas)) {
                if (!(primaryOutput instanceof RefRevision)) {
                    return false;
                }
                if (secondaryOutput != null && !(secondaryOutput instanceof RefRevision)) {
                    return false;
                }
            } else if (Boolean.FALSE.equals(refsNotShas)) {
                if (primaryOutput instanceof RefRevision) {
                    return false;
                }
                if (secondaryOutput != null && secondaryOutput instanceof RefRevision) {
                    return false;
                }
            }
        }
        // Finally some context must exist: a single target with a resolvable path, any targets, a
        // primary commit, an explicit path or a file selection. A single target whose path is null
        // passes only when another of these is present.
        if (!(singleTarget == null || fileResolver.getPath(singleTarget) == null)) {
            return true;
        } else if (targets.size() > 0) {
            return true;
        } else if (primaryOutput != null) {
            return true;
        } else if (explicitPath != null) {
            return true;
        } else if (fileSelection != null) {
            return true;
        } else {
            return false;
        }
    }
}
