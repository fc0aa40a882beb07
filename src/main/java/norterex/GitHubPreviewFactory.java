package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates GitHub pull requests: the user picks the target branch and enters title and
 * description, and the request is posted through the GitHub API.
 */
final class GitHubPreviewFactory extends PullRequestCreator {
    private final ServiceLocator locator;

    GitHubPreviewFactory(@NotNull CommentMode mode, @NotNull ServiceLocator locator, @NotNull RepoView view) {
        super(GitHubProviderInfo.INSTANCE, mode, locator, view);
        this.locator = locator;
    }

    @Override
    @Nullable
    protected Repository6 resolveRepository(@NotNull GraphProvider repo, @NotNull ServiceLocator serviceLocator) {
        final GitHubRepository config = GitHubRepository.find(repo, serviceLocator);
        return config != null ? config.getRepositories() : null;
    }

    /**
     * The repository itself is the target; its branches are read from the local remote refs.
     */
    @Override
    protected Set collectTargets(@NotNull ServiceLocator repoModel, @NotNull GraphProvider repo, @NotNull RemoteRepo currentRepo,
                                 @NotNull DialogParent dialogParent) {
        final RepositorySelection selection = new RepositoryInfo(currentRepo.getFullName(), "github.com",
                                                                  "https://github.com/" + currentRepo.getFullName());
        return Collections.singleton(new TargetSet(currentRepo, selection.getUrl(), selection));
    }

    @Override
    protected void createRequests(@NotNull Set targets, @NotNull RefName3 branch, @NotNull RemoteRepo sourceRepo,
                                  @NotNull RepositorySelection sel, @Nullable String message, @NotNull DialogParent dialogParent,
                                  RequestCallback callback) {
        final List<RemoteBranch> branches = new ArrayList<>((Set<RemoteBranch>) targets);
        branches.sort((left, right) -> left.getBranch().getShortName().compareTo(right.getBranch().getShortName()));

        final Display display = Display.getDefault();
        final Shell owner = display.getActiveShell();
        final Shell shell = owner != null
                ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText("Create Pull Request");
        shell.setLayout(new GridLayout(2, false));

        new Label(shell, SWT.NONE).setText(branch.getShortName() + " \u21d2");
        final Combo targetCombo = new Combo(shell, SWT.READ_ONLY);
        for (RemoteBranch target : branches) {
            targetCombo.add(target.getRepository().getFullName() + ": " + target.getBranch().getShortName());
        }
        if (!branches.isEmpty()) {
            targetCombo.select(0);
        }
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(shell, SWT.NONE).setText("Title:");
        final Text titleText = new Text(shell, SWT.BORDER | SWT.SINGLE);
        titleText.setText(message != null ? message : "");
        final GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        titleData.widthHint = 450;
        titleText.setLayoutData(titleData);

        final Label bodyLabel = new Label(shell, SWT.NONE);
        bodyLabel.setText("Description:");
        bodyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        final Text bodyText = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        final GridData bodyData = new GridData(SWT.FILL, SWT.FILL, true, true);
        bodyData.heightHint = 120;
        bodyText.setLayoutData(bodyData);

        new Label(shell, SWT.NONE);
        final Button draft = new Button(shell, SWT.CHECK);
        draft.setText("Create as draft");

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        final Button create = new Button(buttons, SWT.PUSH);
        create.setText("Create");
        create.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        create.setEnabled(!branches.isEmpty() && !titleText.getText().trim().isEmpty());
        titleText.addListener(SWT.Modify, e -> create.setEnabled(!branches.isEmpty() && !titleText.getText().trim().isEmpty()));

        create.addListener(SWT.Selection, e -> {
            final RemoteBranch target = branches.get(targetCombo.getSelectionIndex());
            final String title = titleText.getText().trim();
            final String body = bodyText.getText().trim().isEmpty() ? null : bodyText.getText();
            final boolean asDraft = draft.getSelection();
            final RemoteRepo targetRepo = target.getRepository();
            final String upstreamBranch = target.getBranch().getNameWithoutRemote();
            final String featureBranch = branch.getNameWithoutRemote();
            shell.close();
            callback.run(targetRepo, new GitHubActionBase(locator) {
                @Override
                protected void addComment(@NotNull Repository7 graph, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment environment,
                                          @NotNull Output output, @NotNull ChangeListener5 changeListener, @NotNull RefreshListener refreshListener,
                                          @NotNull CommitOptions2 commitOptions2, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) {
                    api.createPullRequest(new RepoId(targetRepo.getOwner(), targetRepo.getName()), upstreamBranch, featureBranch, title, body, asDraft);
                }
            });
        });
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(create);

        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
