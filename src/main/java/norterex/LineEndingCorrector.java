/*
 * Corrects line endings in the working tree after a checkout. A LineEndingFilter supplies a
 * collection of files, and correctLineEndings maps them to repository paths and passes them to a
 * LineEndingFixer. Instances come only from the two factories, which reject repositories where
 * isEmptyRepo() is true and translate CommitWalkException. create always builds a filter.
 * createOptional leaves it null when HEAD does not resolve or checkout.fixEols is false, and a
 * null filter makes correctLineEndings return at once.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.io.FileAccess;
import com.miratra.q.io.PathUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineEndingCorrector {

    /**
     * Shared by all instances; createOptional consults its value on each call.
     */
    private static final BooleanProperty                fixEolsProperty
        = new FixEolsProperty();

    /**
     * Null when built by createOptional with correction switched off or no resolvable HEAD.
     */
    private final LineEndingFilter          eolRepository;
    private final RootedRepository         session;
    private final LocalGitRepository repository;
    private final GitSvnRepository                 provider;
    private final com.miratra.git.core.executable.GitExecutable gitExecutable;
    @NotNull
    private final FileAccess                  fileAccess;

    public static LineEndingCorrector create(@NotNull RootedRepository session,
                                             @NotNull LocalGitRepository repository,
                                             @NotNull GitSvnRepository provider,
                                             @NotNull com.miratra.git.core.executable.GitExecutable gitExecutable,
                                             @NotNull FileAccess fileAccess) throws OperationFailedException {
        checkNotBare(repository);

        try {
            // Builds the filter unconditionally, without consulting checkout.fixEols.
            return new LineEndingCorrector(LineEndingFilters.create(provider, repository.getGitRepo()), session, gitExecutable, repository, provider, fileAccess);
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    public static LineEndingCorrector createOptional(@NotNull RootedRepository session,
                                            @NotNull LocalGitRepository repository,
                                                     @NotNull GitSvnRepository provider,
                                            @NotNull com.miratra.git.core.executable.GitExecutable gitExecutable,
                                            @NotNull FileAccess fileAccess) throws OperationFailedException {
        checkNotBare(repository);

        try {
            final LineEndingFilter checkFilter;
            // resolveHead() is checked first, so the property is read only when HEAD resolves.
            if (repository.resolveHead() == null || !fixEolsProperty.getValue()) {
                checkFilter = null;
            } else {
                // Uses the HEAD-specific filter factory, unlike create.
                checkFilter = LineEndingFilters.createForHead(provider, repository.getGitRepo());
            }

            return new LineEndingCorrector(checkFilter, session, gitExecutable, repository, provider, fileAccess);
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }


    private LineEndingCorrector(@Nullable LineEndingFilter eolRepository,
                                @NotNull RootedRepository session,
                                @NotNull com.miratra.git.core.executable.GitExecutable gitExecutable,
                                @NotNull LocalGitRepository repository,
                                @NotNull GitSvnRepository provider,
                                @NotNull FileAccess fileAccess) {
        this.eolRepository = eolRepository;
        this.session = session;
        this.repository = repository;
        this.provider = provider;
        this.gitExecutable = gitExecutable;
        this.fileAccess = fileAccess;
    }


    public void correctLineEndings(CommandListener streamListener, ProgressDisplay options) throws OperationFailedException {
        if (eolRepository == null) {
            // no filter, nothing to correct
            return;
        }

        Collection<File> paths;
        try {
            // The filter's own disabled state also ends the call, before any progress text is set.
            if (eolRepository.isDisabled()) {
                return;
            }

            options.setText("Checking and correcting line endings...");
            paths = eolRepository.getPaths();
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }

        // An empty collection means nothing to fix, and no LineEndingFixer is created.
        if (paths.isEmpty()) {
            return;
        }

        List rpaths = new ArrayList<>();
        for (File path : paths) {
            final Path dirFile = path.toPath();
            // Each file goes through PathUtils.ensureExists before the session maps it to a
            // repository path.
            PathUtils.ensureExists(dirFile);
            rpaths.add(session.toRepoPath(dirFile));
        }

        // Creates a new fixer on each call, handing the provider over as a supplier lambda that
        // returns the stored field.
        LineEndingFixer lineEndingFixer = new LineEndingFixer(session, gitExecutable, repository, () -> provider, fileAccess);
        lineEndingFixer.fix(rpaths, false, streamListener, options);
    }

    private static void checkNotBare(LocalGitRepository repository) throws OperationFailedException {
        // Both factories call this before building anything; the message reports the directory as
        // bare.
        if (repository.isEmptyRepo()) {
            throw new OperationFailedException("Repository " + repository.getDirectory() + " is bare.");
        }
    }
}
