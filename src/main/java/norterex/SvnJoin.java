package norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Joins the detached repository of a detached SVN clone with the repository itself, once the
 * detached fetch is complete: see {@link DetachedJoinTask}. Afterwards the clone is finished.
 */
public final class SvnJoin {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.svn.join");

    @NotNull
    private final RepositoryClientEnvironment environment;

    SvnJoin(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * @param updateIndex   whether the index is read anew from the joined HEAD afterwards
     * @param checkContents whether the joined trees are compared file by file, not only by their
     *                      entries
     */
    public void run(boolean updateIndex, boolean checkContents, @NotNull CommandListener listener, @NotNull ProgressDisplay progress)
            throws OperationFailedException {
        try {
            final GitSvnRepository repository = environment.getSvnRepository();
            final DetachedState state = SvnSession.readDetachedState(repository);
            if (state != DetachedState.DETACHED_JOIN) {
                throw new OperationFailedException("The repository " + environment.getRepositoryPath() + " is not ready to be joined (state: "
                                        + state + ").");
            }
            final RemoteName remote = repository.getMetadata().getRemoteName();
            if (remote == null) {
                throw new OperationFailedException("The repository " + environment.getRepositoryPath() + " records no detached fetch.");
            }

            if (checkContents) {
                DetachedJoinTask.enableContentCheck();
            }

            listener.onInfoLine("Joining the detached repository of " + remote);
            final JoinContext context = new JoinContext();
            new DetachedJoinTask(repository, remote, context).start(new SvnProgressMonitor() {
                @Override
                public void report(long done, long max) {
                    progress.setProgress(done, max);
                }
            });

            final ConfigStore metadata = repository.getMetadata();
            metadata.setProgress(DetachedState.FINISHED.toString());
            metadata.save();

            if (updateIndex && !repository.isBare()) {
                context.readTreeIntoIndex(repository, new CommitTarget(RefName.HEAD), false);
            }
            listener.onInfoLine("Joining is complete");
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        } catch (UncheckedIOException e) {
            throw new OperationFailedException("Joining the detached repository failed.", e.getCause());
        }
    }

    /**
     * The hooks the join runs with: before the histories are joined, all objects of the detached
     * repository are copied into the repository.
     */
    private static final class JoinContext extends RepoDelegate {
        JoinContext() {
            super(AccessChecker.DEFAULT);
        }

        @Override
        public void prepareCopy(GitSvnRepository source, GitSvnRepository target) {
            copyObjects(objectsDir(source), objectsDir(target));
        }

        @NotNull
        private static Path objectsDir(@NotNull GitSvnRepository repository) {
            return new File(repository.getRepository().getDirectory(), "objects").toPath();
        }

        /**
         * Copies the loose objects and packs the target lacks; objects are named by their content,
         * so a file that exists already is the same. The info directory (alternates) stays the
         * target's own.
         */
        private static void copyObjects(@NotNull Path source, @NotNull Path target) {
            final List<Path> files;
            try (Stream<Path> walk = Files.walk(source)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int copied = 0;
            for (Path file : files) {
                final Path relative = source.relativize(file);
                if (relative.getNameCount() > 0 && "info".equals(relative.getName(0).toString())) {
                    continue;
                }
                final Path destination = target.resolve(relative.toString());
                if (Files.exists(destination)) {
                    continue;
                }
                try {
                    Files.createDirectories(destination.getParent());
                    Files.copy(file, destination);
                    copied++;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            LOG.info("Copied " + copied + " object files from " + source + " to " + target);
        }
    }
}
