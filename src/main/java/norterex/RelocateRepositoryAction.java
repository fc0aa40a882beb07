/*
 * Action that opens the repository settings dialog for a selected file node, or, when a stored
 * repository is selected instead, asks for a new directory and registers the repository there. It
 * is visible when there is a file node or exactly one root or repository in total, and enabled
 * only if a RepositoryTreeTarget is not busy. Relocation changes the registry inside
 * repositoryManager.writeAtomically. It then closes this frame's selected repositories together
 * with the new entry.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class RelocateRepositoryAction extends AbstractRepoAction {
    private final RepositoryFrame repository;
    private final RepositoryGrouping repositoryManager;

    /**
     * Returns without a dialog when openConfig gives null; userScope is handed to the dialog
     * unchanged.
     */
    public static void show(FileNode root, boolean userScope, DialogParent parent) {
        GitConfig settings = openConfig(root, "Repository Settings", parent);
        if (settings == null) {
            return;
        }

        RepositorySettingsDialog dialog = new RepositorySettingsDialog(settings, userScope, parent);
        dialog.open(DialogResultHandler.NONE);
    }

    public RelocateRepositoryAction(@NotNull RepositoryFrame repository, @NotNull RepoView view, @NotNull RepositoryGrouping repositoryManager) {
        super(view);
        this.repository = repository;
        this.repositoryManager = repositoryManager;
    }

    @Override
    public boolean isVisible(@NotNull ActionContext context) {
        if (context.getFileNode() != null) {
            return true;
        } else {
            Set<FileNode> roots = context.getRepoRoots();
            Set<StoredRepository> repositories = context.getFileNodes();
            // Roots and stored repositories are counted together. For example, one root and no
            // repositories is visible, while one of each is not.
            return roots.size() + repositories.size() == 1;
        }
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        // The dialog parent comes from the action's own context field, not from the argument.
        DialogParent parent = this.context.getDialogParent();
        FileNode root = context.getFileNode();
        if (root == null) {
            // Only the first selected stored repository is relocated; with none, nothing happens.
            StoredRepository repository = CollectionUtils.firstOrNull(context.getFileNodes());
            if (repository == null) {
                return;
            }

            this.relocateRepository(repository, parent);
        } else {
            show(root, false, parent);
        }

    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        if (!this.isVisible(context)) {
            return false;
        } else {
            ActionTarget target = context.getContext().getTarget();
            // Only a RepositoryTreeTarget target can disable the action, and then only when isBusy
            // is true; any other target leaves it enabled.
            return target instanceof RepositoryTreeTarget ? !((RepositoryTreeTarget) target).isBusy() : true;
        }
    }

    private void relocateRepository(StoredRepository repository, DialogParent parent) {
        Dialogs.chooseDirectory(repository.getPath(), "If the repository has been relocated, select its new location.", parent, (Consumer<Path>) (newPath) -> {
            StoredRepository newRepository = (StoredRepository) this.repositoryManager.<StoredRepository>writeAtomically(() -> {
                // If the chosen path is already registered, the chooser is opened again. This
                // block returns null, so the closing step after it is skipped.
                if (this.repositoryManager.findRepository(newPath) != null) {
                    this.relocateRepository(repository, parent);
                    return (StoredRepository) null;
                }
                RepositoryGroup group = this.repositoryManager.getParent((RepositoryNode) repository);

                // Each frame that has this repository selected drops it. The loop ends at the
                // first such frame whose content is not READY, so later frames keep it.
                for (ToolView view : this.repository.getWorkspace().getViews()) {
                    if (view instanceof RepositoryFrame) {
                        RepositoryFrame tool = (RepositoryFrame) view;
                        if (tool.getSelectedRepositories().contains(repository)) {
                            if (tool.getContentState() != ContentState.READY) {
                                break;
                            }
                            tool.removeRepositories(Collections.singleton(repository));
                        }
                    }
                }

                // Only an inactive repository is removed from the registry before the new entry is
                // added with the same name, git flag and group.
                if (!repository.isActive()) {
                    this.repositoryManager.removeRepository(repository);
                }

                return this.repositoryManager.addRepository(repository.getName(), newPath, repository.isGit(), group);
            });
            if (newRepository == null) {
                return;
            }

            // The new repository joins this frame's selection set, and the whole set is closed.
            Set<StoredRepository> repositories = this.repository.getSelectedRepositories();
            repositories.add(newRepository);
            this.repository.closeRepositories(repositories, true, false);
        });
    }
}
