/*
 * Builds and validates the form where the user picks the path, branch and remote name for a new
 * subtree, plus a squash flag. `load` fills the form from a remote's refs and suggests a path from
 * the repository name. `checkEditor` validates each registered field in turn, and `getOptions`
 * reads the form into a SubtreeAddOperation. The `remotes` input is shared with the owning action
 * and holds the remote name.
 */
package norterex;

import com.miratra.q.io.PathUtils;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubtreeAddPage extends PageBase implements CheckingEditor {
    private final DataSource context;
    @NotNull
    private final RemoteNameInput remotes;

    /**
     * Set only by `load` and passed unchanged into the operation built by `getOptions`.
     */
    private RemoteUri repository;
    private LabeledTextInput pathField;
    private ShortBranchNameCombo branchCombo;
    private LabeledTextInput remoteCombo;
    private AgreementEditor squashCheckbox;

    public SubtreeAddPage(@NotNull DataSource context, @NotNull RemoteNameInput remotes, @NotNull SubtreeAddAction action) {
        super("Path", action);
        this.context = context;
        this.remotes = remotes;
    }

    /**
     * Every registered field comes through here; an unknown editor throws WrappedException, so
     * each newly registered field needs its own branch.
     */
    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == pathField) {
            final String path = pathField.getText();

            // A null text gets a bare ValidationException with no message, unlike the other path
            // checks.
            if (path == null)
                throw new ValidationException();

            if (!RepoPath.isValidPath(path))
                throw new ValidationException("Please enter a valid path. The subtree will be created at this relative path inside the repository.");

            // A path that resolves to the repository root is rejected, because the subtree needs a
            // sub-directory of its own.
            if (RepoPath.fromRelative(path).isRoot())
                throw new ValidationException("Please enter a valid path. The subtree will be created at this relative path inside the repository.");

            final Path rootPath;
            try {
                rootPath = context.getLocalPath();
            } catch (PathException e) {
                throw new ValidationException(e.getMessage());
            }
            // A null result means the relative path could not be resolved under the root and is
            // reported as invalid.
            final Path targetPath = PathUtils.resolveChild(rootPath, path);
            if (targetPath == null)
                throw new ValidationException("Directory '" + path + "' is invalid.");
            // The target must not exist yet: an existing directory, empty or not, fails
            // validation.
            if (Files.exists(targetPath))
                throw new ValidationException("Directory '" + targetPath + "' already exists.");
        } else if (editor == branchCombo) {
            if (branchCombo.getSelectedRef() == null)
                throw new ValidationException("Please select a valid branch.");
        } else if (editor == remoteCombo) {
            // Validation here only relies on `getValidatedName` throwing; its return value is
            // ignored.
            remotes.getValidatedName();
        } else {
            throw new WrappedException();
        }
    }

    @Override
    public String getDescription() {
        return "Provide the path where the subtree should be added relative to the outer repository root directory.";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite content = Widgets.createComposite(parent);
        final GridSpacing gs = new GridSpacing();

        pathField = LabeledTextInput.create(SubtreeTitles.defaultTitle(), content);

        branchCombo = new ShortBranchNameCombo("Branch", content, false);
        remoteCombo = remotes.createNameField("Remote", content, null);
        squashCheckbox = new AgreementEditor("Squash subtree into single commit", content);

        final EditorRegistry reg = getEditorRegistry();
        // Only the path, branch and remote fields are validated; the squash checkbox has no rule
        // and is not registered.
        reg.registerCheckingEditor(pathField, this);
        reg.registerCheckingEditor(branchCombo, this);
        reg.registerCheckingEditor(remoteCombo, this);

        // Focus moves in the order the fields are added; `finish` closes the group after the last
        // one.
        final TabOrderGroup fg = TabOrderGroup.create();
        pathField.addToFocusGroup(fg);
        branchCombo.addToFocusGroup(fg);
        remoteCombo.addToFocusGroup(fg);
        squashCheckbox.addToFocusGroup(fg);
        fg.finish();

        final GridBuilder gb = GridBuilder.create(content);
        gb.setMargins(0, gs);

        gb.beginSection();

        gb.beginRow();
        gb.column();
        gb.add(pathField, gb.column(), 0);
        gb.endRow();

        gb.add(
                branchCombo.getCombo(),
                gb.column(), 0);
        gb.endRow();

        gb.add(
                remoteCombo,
                gb.column(), 0);
        gb.endRow();

        gb.add(
                squashCheckbox,
                gb.column(), 0, 1, 3);
        return content;
    }

    public void load(@NotNull RemoteUri repository, @NotNull Collection refs, @Nullable GitRef selectedRef) {
        this.repository = repository;

        final String repoName = RepositoryNameUtils.repositoryNameOf(repository);
        if (repoName != null) {
            // The suggested path is the repository name resolved against the data source's root.
            final RepoPath targetPath = RepoPath.resolveName(context.getRootPath(), repoName);
            final String path = targetPath.getUnrootedPath();
            pathField.setText(path);

            // preselect the last path segment so it can be overwritten directly
            final int start = path.lastIndexOf('/') + 1;
            // For "lib/foo" the start is 4 and the selection covers "foo"; a path without a slash
            // gives start 0 and selects the whole text.
            pathField.select(start, path.length());
        }

        // The remote name field is filled from the same repository URI.
        remotes.setFromUrl(repository);
        branchCombo.load(refs, selectedRef);
    }

    /**
     * Meant to run after validation: `requireName` and `Assertions.notNull` fail if the remote
     * name or branch is missing.
     */
    public SubtreeAddOperation getOptions() {
        // The new subtree's data source uses the outer repository with the entered path taken as
        // relative.
        final DataSourceImpl target = new DataSourceImpl(context.getRepository(), RepoPath.fromRelative(pathField.getText()));
        final GitRemoteName remote = new GitRemoteName(remotes.requireName());
        final GitRef branch = Assertions.notNull(branchCombo.getSelectedRef());

        final boolean squash = squashCheckbox.isChecked();
        return new SubtreeAddOperation(target, repository, remote, branch, squash);
    }
}
