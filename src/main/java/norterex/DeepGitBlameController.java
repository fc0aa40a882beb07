package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame panel of the DeepGit window; opening a file moves the blame position to it.
 */
final class DeepGitBlameController implements BlameController {
    final DeepGitView view;
    @NotNull
    final DeepGitModel model;
    @NotNull
    private final BlameModel blameModel;
    @NotNull
    private final DialogParent viewContext;
    @NotNull
    private final DeepGitContext context;
    @Nullable
    private Composite panel;
    @Nullable
    private DataSource current;

    DeepGitBlameController(@NotNull DeepGitView view, @NotNull DeepGitModel model, @Nullable BlameModel initialModel,
                           @NotNull DialogParent viewContext, @NotNull DeepGitContext context) {
        this.view = view;
        this.model = model;
        this.blameModel = initialModel != null ? initialModel : new BlameModel();
        this.viewContext = viewContext;
        this.context = context;
    }

    @NotNull
    @Override
    public BlameModel getBlameModel() {
        return blameModel;
    }

    @NotNull
    @Override
    public DialogParent getParentWindow() {
        return viewContext;
    }

    @Override
    public void finishStartup(boolean openRegistration) {
        if (!openRegistration) {
            return;
        }
        final Object registerAction = context.getRegistration().getRegisterAction();
        if (registerAction instanceof Runnable) {
            ((Runnable) registerAction).run();
        }
    }

    @NotNull
    @Override
    public Composite createControl(@NotNull Composite parent, @Nullable Object state, @NotNull InvestigateActions actions, @NotNull ViewSettings settings) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        panel = composite;
        return composite;
    }

    /**
     * Moves the blame position to the file; without a commit the file is blamed at HEAD.
     */
    @Override
    public void open(@NotNull Path repositoryRoot, @NotNull RepoPath path, @Nullable CommitId commitId, @Nullable Integer lineNumber) {
        final DataSourceImpl source = DataSourceImpl.create(repositoryRoot, path);
        final CommitId commit = commitId != null ? commitId : resolveHead(repositoryRoot);
        final CommitRef2 ref = new CommitRef2(commit, path);
        final Anchor anchor = new Anchor() {
            @NotNull
            @Override
            public Repository7 getRoot() {
                return source.getRepository();
            }

            @NotNull
            @Override
            public CommitRef2 getCommitPath() {
                return ref;
            }
        };
        current = source;
        blameModel.select(new AnchoredPoint(anchor, ref), lineNumber, true, false);
    }

    @NotNull
    private static CommitId resolveHead(@NotNull Path repositoryRoot) {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(repositoryRoot.toFile()).build()) {
            final ObjectId head = repository.resolve(Constants.HEAD);
            if (head == null) {
                throw new WrappedException("The repository " + repositoryRoot + " has no commit yet.");
            }
            return CommitId.fromNonNullId(head);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    @NotNull
    @Override
    public String getTitle(boolean full) {
        final DataSource source = current;
        if (source == null) {
            return ProductInfo.getName();
        }
        final String file = source.getPath().getName();
        return full ? file + " - " + source.getRepository() + " - " + ProductInfo.getName() : file;
    }

    @Override
    public void dispose() {
        if (panel != null && !panel.isDisposed()) {
            panel.dispose();
        }
        panel = null;
    }
}
