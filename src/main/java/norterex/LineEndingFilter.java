/*
 * Decides whether any checked-out file could need other line endings, and if so walks tree 0
 * (HEAD's tree or the index) against the working tree to list the files whose bytes a checkout
 * would write differently. isDisabled is a cheap test on configuration and attribute files;
 * getPaths reads each candidate file fully and hands its bytes to hasOtherLineEndings.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the working tree files whose line endings differ from the ones a checkout writes
 * following core.autocrlf, core.eol and the text/eol attributes. The files are those of HEAD, or
 * of the index when no HEAD commit is given.
 */
public final class LineEndingFilter {

    @NotNull
    private final Repository repository;
    @Nullable
    private final ObjectId headCommit;
    /**
     * When true, isDisabled returns false without reading the config or the index.
     */
    private final boolean configuredEol;

    LineEndingFilter(@NotNull Repository repository, @Nullable ObjectId headCommit, boolean configuredEol) {
        this.repository = repository;
        this.headCommit = headCommit;
        this.configuredEol = configuredEol;
    }

    /**
     * Whether no file can need another line ending: line endings are neither configured nor set by
     * attributes.
     */
    public boolean isDisabled() throws CommitWalkException {
        if (configuredEol) {
            return false;
        }
        final StoredConfig config = repository.getConfig();
        final String autoCrlf = config.getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_AUTOCRLF);
        // Any autocrlf value other than false, compared ignoring case (such as true or input),
        // means endings are converted.
        if (autoCrlf != null && !"false".equalsIgnoreCase(autoCrlf)) {
            return false;
        }
        if (config.getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_EOL) != null) {
            return false;
        }
        // The repository-wide info/attributes file counts as enabling attributes by its mere
        // presence; it is not read.
        if (new File(repository.getDirectory(), Constants.INFO_ATTRIBUTES).isFile()) {
            return false;
        }
        try {
            final DirCache index = repository.readDirCache();
            // Looks for a .gitattributes at the root or in any directory of the index; its content
            // is not read, so even one without eol rules returns false.
            for (int i = 0; i < index.getEntryCount(); i++) {
                final String path = index.getEntry(i).getPathString();
                if (path.equals(Constants.DOT_GIT_ATTRIBUTES) || path.endsWith("/" + Constants.DOT_GIT_ATTRIBUTES)) {
                    return false;
                }
            }
        } catch (IOException e) {
            throw new CommitWalkException("Cannot read the index: " + e.getMessage());
        }
        return true;
    }

    /**
     * The working tree files whose line endings a checkout would write differently.
     */
    @NotNull
    public Collection<File> getPaths() throws CommitWalkException {
        final List<File> paths = new ArrayList<>();
        try (TreeWalk walk = new TreeWalk(repository); RevWalk revWalk = new RevWalk(repository)) {
            walk.setRecursive(true);
            // CHECKOUT_OP makes getCheckoutEolStreamType answer as a checkout would, taking config
            // and attributes into account.
            walk.setOperationType(TreeWalk.OperationType.CHECKOUT_OP);
            // Tree 0 is HEAD's tree when a commit was given, otherwise the index.
            if (headCommit != null) {
                walk.addTree(revWalk.parseCommit(headCommit).getTree());
            } else {
                walk.addTree(new DirCacheIterator(repository.readDirCache()));
            }
            final int workTree = walk.addTree(new FileTreeIterator(repository));
            while (walk.next()) {
                // Symlinks, gitlinks, trees and paths missing from tree 0 are skipped; only
                // regular and executable files are checked.
                if (walk.getFileMode(0) != FileMode.REGULAR_FILE && walk.getFileMode(0) != FileMode.EXECUTABLE_FILE) {
                    continue;
                }
                final FileTreeIterator file = walk.getTree(workTree, FileTreeIterator.class);
                if (file == null) {
                    continue;
                }
                final CoreConfig.EolStreamType type = walk.getCheckoutEolStreamType(0);
                // DIRECT writes the bytes unchanged, so no ending can be wrong.
                if (type == null || type == CoreConfig.EolStreamType.DIRECT) {
                    continue;
                }
                final File path = file.getEntryFile();
                // Each candidate file is read whole into memory.
                if (hasOtherLineEndings(Files.readAllBytes(path.toPath()), type)) {
                    paths.add(path);
                }
            }
        } catch (IOException e) {
            throw new CommitWalkException("Cannot check the line endings: " + e.getMessage());
        }
        return paths;
    }

    /**
     * Whether the content has a line ending the type would not write; content with NUL bytes
     * counts as binary, which the AUTO types leave alone.
     */
    private static boolean hasOtherLineEndings(@NotNull byte[] content, @NotNull CoreConfig.EolStreamType type) {
        final boolean crlf = type == CoreConfig.EolStreamType.TEXT_CRLF || type == CoreConfig.EolStreamType.AUTO_CRLF;
        final boolean auto = type == CoreConfig.EolStreamType.AUTO_CRLF || type == CoreConfig.EolStreamType.AUTO_LF;
        boolean other = false;
        for (int i = 0; i < content.length; i++) {
            final byte b = content[i];
            // A NUL byte marks binary content, which AUTO types do not convert; for TEXT types it
            // is ignored.
            if (b == 0 && auto) {
                return false;
            }
            if (b == '\n') {
                final boolean afterCr = i > 0 && content[i - 1] == '\r';
                // Only LF decides; a lone CR is never counted. With TEXT_LF, "a\r\nb\n" returns
                // true at the first LF because it follows a CR; with AUTO_CRLF, "a\nb\0" sets
                // other at the LF but then returns false at the NUL.
                if (crlf != afterCr) {
                    other = true;
                    if (!auto) {
                        return true;
                    }
                }
            }
        }
        return other;
    }
}
