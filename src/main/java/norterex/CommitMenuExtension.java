package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.NorteRexHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the user's external tools that take commits (the ${commit} and ${commit2} variables) to
 * the context menu of the Log's commits, for the selected commits of the repository. The entries
 * live while the menu is shown.
 */
final class CommitMenuExtension {
    @NotNull
    private final NorteRexHost services;
    @NotNull
    private final RepoView view;
    private final List<ActionBase> actions = new ArrayList<>();

    /**
     * The tools are the application's; the selection and settings of the window are not needed to
     * find them.
     */
    CommitMenuExtension(@NotNull Commit2 selection, @NotNull NorteRexHost services, @NotNull RepoView view,
                        @NotNull MainSettings settings) {
        this.services = services;
        this.view = view;
    }

    /**
     * Adds an entry for each tool that takes commits; a tool that takes two commits is enabled for
     * two selected commits, any other for one.
     */
    void contribute(@NotNull Set commitIds, @NotNull FileNode repository, @NotNull ActionSet set) {
        final List<CommitId> commits = new ArrayList<>((Set<CommitId>) commitIds);
        for (FileOpenSpec tool : services.getLogService().getBranchModel().getTools()) {
            final Set<String> variables = variablesOf(tool);
            if (variables == null || !variables.contains(FileOpenSpec.COMMIT_KEY.getKey())) {
                continue;
            }
            final int needed = variables.contains(FileOpenSpec.COMMIT_2_KEY.getKey()) ? 2 : 1;
            final ActionBase action = new CommitToolAction(tool, repository, commits, needed);
            actions.add(action);
            set.add(action);
        }
    }

    /**
     * Drops the entries of the last menu.
     */
    void dispose() {
        actions.clear();
    }

    /**
     * The variables the tool's command line uses; null if it cannot be read.
     */
    @Nullable
    private static Set<String> variablesOf(@NotNull FileOpenSpec tool) {
        final Set<String> variables = new HashSet<>();
        try {
            tool.getFileStarter().resolve(key -> {
                variables.add(key);
                return "";
            });
        } catch (IOException e) {
            return null;
        }
        return variables;
    }

    /**
     * Runs the tool in the repository's root directory with the selected commits.
     */
    private final class CommitToolAction extends ActionBase {
        @NotNull
        private final FileOpenSpec tool;
        @NotNull
        private final FileNode repository;
        @NotNull
        private final List<CommitId> commits;

        CommitToolAction(@NotNull FileOpenSpec tool, @NotNull FileNode repository, @NotNull List<CommitId> commits, int needed) {
            this.tool = tool;
            this.repository = repository;
            this.commits = commits;
            setText(tool.getName());
            setEnabled(commits.size() == needed);
        }

        @Override
        protected void execute() {
            final String root = repository.getPath().toString();
            final String[] commandLine;
            try {
                commandLine = tool.getFileStarter().resolve(key -> {
                    if (FileOpenSpec.COMMIT_KEY.getKey().equals(key)) {
                        return commits.get(0).getValue();
                    }
                    if (FileOpenSpec.COMMIT_2_KEY.getKey().equals(key)) {
                        return commits.size() > 1 ? commits.get(1).getValue() : "";
                    }
                    if (FileOpenSpec.REPOSITORY_ROOT_PATH_KEY.getKey().equals(key)) {
                        return root;
                    }
                    return "";
                });
            } catch (IOException e) {
                ErrorReporter.report(e, view.getDialogParent());
                return;
            }
            view.getRepository().execute(() -> {
                try {
                    CommandRunner.execute(Arrays.asList(commandLine), new File(root), null, null);
                } catch (CommitWalkException e) {
                    UiThread.invokeLater(() -> ErrorReporter.report(e, view.getDialogParent()));
                }
            });
        }
    }
}
