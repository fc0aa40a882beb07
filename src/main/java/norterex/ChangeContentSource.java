/*
 * Supplies the two sides of a file change for a diff: the content stored at the session's commit
 * and the current content from the working tree. loadContents returns a two-element array with the
 * old side first and the new side second, and either element can be null. Symbolic links are
 * represented by the bytes of their link target rather than by the file they point to.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.nio.file.Path;

import com.miratra.common.io.FileContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeContentSource implements ChangeSource {
    private final HgFileChange info;

    public ChangeContentSource(@NotNull HgFileChange info) {
        this.info = info;
    }

    @Override
    public RepositoryRef getRef() {
        return this.info.getRepository();
    }

    @Override
    public RepoPath getFileKey() {
        return this.info.getLocation().getPath();
    }

    @Override
    public FileContent[] loadContents(RepoSession session, ProgressMonitor monitor) throws GitCommandException {
        RepoPath path = this.info.getLocation().getPath();
        CommitId id = session.getInfo().getCommitId();
        // When the session reports no commit id, no streamer is created and the left side of the
        // pair stays null.
        ContentStreamer oldSource = id != null?ContentStreamer.create(session, path, id, monitor):null;
        FileContent oldContents = oldSource != null?FileContent.fromSource(oldSource):null;
        FileContent newContents = loadFile(session, path);
        return new FileContent[]{oldContents, newContents};
    }

    @Nullable
    private static FileContent loadFile(RepoSession session, RepoPath path) throws GitCommandException {
        Path local = session.getLocator().locate(path);
        FileType fileType = FileTypes.typeOf(local);
        // Only regular files and symlinks yield content; any other file type returns null, which
        // leaves the right side empty.
        if(fileType == FileType.FILE) {
            return FileContent.fromPath(local);
        } else if(fileType == FileType.SYMLINK) {
            String target = FileTypes.readLink(local);
            Object data;
            try {
                // The link target is encoded as UTF-8; the platform default charset is used only
                // if that encoding is reported as unsupported.
                data = target.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                data = target.getBytes();
            }

            return FileContent.fromBytes((byte[])data);
        } else {
            return null;
        }
    }
}
