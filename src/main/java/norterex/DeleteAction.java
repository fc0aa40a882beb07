package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Delete: deletes the selected files and directories from the working tree after asking.
 */
public final class DeleteAction extends AbstractRepoAction {
    public DeleteAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final List<String> paths = ActionWrapper.selectedPaths(context);
        new ConfirmDialog("sgDeleteConfirm", "Delete", "Do you want to delete the selected files?",
                "The files are deleted from the working tree; this can't be undone.", "Delete", true, view.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Delete", ChangeKind.FILES, (environment, listener, options) -> {
                                final Path root = environment.getRepositoryPath();
                                try {
                                    for (String path : paths) {
                                        final Path file = root.resolve(path);
                                        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
                                            try (Stream<Path> walk = Files.walk(file)) {
                                                for (Path child : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                                                    Files.delete(child);
                                                }
                                            }
                                        } else {
                                            Files.deleteIfExists(file);
                                        }
                                    }
                                } catch (IOException e) {
                                    throw new GitException2("Could not delete " + e.getMessage() + ".", e);
                                }
                            });
                    }
                });
    }
}
