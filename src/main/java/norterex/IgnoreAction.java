package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Ignore: adds the selected files to the .gitignore file of the repository root.
 */
public final class IgnoreAction extends AbstractRepoAction {
    public IgnoreAction(@NotNull RepoView view) {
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
        ActionWrapper.schedule(view, node, "Ignore", ChangeKind.FILES, (environment, listener, options) -> {
            final Path ignoreFile = environment.getRepositoryPath().resolve(".gitignore");
            final StringBuilder lines = new StringBuilder();
            try {
                if (Files.exists(ignoreFile)) {
                    final String existing = new String(Files.readAllBytes(ignoreFile), StandardCharsets.UTF_8);
                    if (!existing.isEmpty() && !existing.endsWith("\n")) {
                        lines.append('\n');
                    }
                }
                for (String path : paths) {
                    lines.append('/').append(path).append('\n');
                }
                Files.write(ignoreFile, lines.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new GitException2("Could not write " + ignoreFile + ".", e);
            }
        });
    }
}
