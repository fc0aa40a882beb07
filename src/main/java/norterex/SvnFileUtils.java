/*
 * Static file helpers over SVNKit and JGit utilities. Most of them convert SVNException or
 * IOException into CommitWalkException and rethrow it through SneakyThrows, without a throws
 * clause.
 */
package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.IO;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileListUtil;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class SvnFileUtils {

    public static void deleteDir(File file) {
        SVNFileUtil.deleteAll(file, true);
    }

    @NotNull
    public static File[] listSortedFiles(File dir) {
        File[] files = SVNFileListUtil.listFiles(dir);
        // A null listing becomes an empty array, so callers can loop without a null check.
        if (files == null) {
            return new File[0];
        }
        // File sorts by abstract pathname, giving callers a stable order.
        Arrays.sort(files);
        return files;
    }

    @SneakyThrows
    public static void copyInto(@NotNull File src, @NotNull File dst) {
        File target;
        // Copying into an existing directory keeps the source name; otherwise dst itself is the
        // target path.
        if (dst.isDirectory()) {
            target = new File(dst, src.getName());
        } else {
            target = dst;
        }
        try {
            SVNFileUtil.copy(src, target, false, true);
        } catch (SVNException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    @SneakyThrows
    public static void copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[64 * 1024];
        int read;
        try {
            read = in.read(buffer);
            // A read of 0 ends the loop just as -1 at end of stream does. Neither stream is closed
            // here, so the caller keeps ownership of both.
            while (read > 0) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.flush();
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            // Errors from this flush are dropped so they cannot replace the wrapped exception
            // already thrown.
            try {
                out.flush();
            } catch (IOException e) {
            }
        }
    }

    public static File getOrCreateDir(File dir) {
        if (dir.exists()) {
            return dir;
        }
        // A failed mkdirs is only logged, and dir is returned either way, so callers cannot count
        // on it existing.
        if (!dir.mkdirs()) {
            Checks.getLogger().warn("Failed to create directory " + dir);
        }
        return dir;
    }

    @SneakyThrows
    public static void ensureDirectory(File repositoryDirectory) {
        try {
            SVNFileUtil.ensureDirectoryExists(repositoryDirectory);
        } catch (SVNException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    public static void closeQuietly(Closeable obj) {
        if (obj == null) {
            return;
        }
        try {
            obj.close();
        } catch (IOException e) {
        }
    }

    @NotNull
    @SneakyThrows
    public static File createTempFile() {
        File file;
        try {
            file = SVNFileUtil.createTempFile("svngitkit-tmp-file", "tmp");
        } catch (SVNException e) {
            throw CommitWalkException.wrap(e);
        }
        return file;
    }

    @SneakyThrows
    public static byte[] readBytes(File file) {
        try {
            return IO.readFully(file);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    @SneakyThrows
    public static void deleteFile(@NotNull File file) {
        try {
            SVNFileUtil.deleteFile(file);
        } catch (SVNException e) {
            throw CommitWalkException.wrap(e);
        }
    }

    @SneakyThrows
    public static void writeBytes(File file, byte[] contents) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(contents);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            // The stream is closed even when the write fails, and errors from closing are ignored.
            closeQuietly(fos);
        }
    }

    /**
     * If to exists, candidate names are built by appending 0 up to maxRetries-1 to its absolute
     * path; with maxRetries 3 and "a" taken, "a0", "a1" and "a2" are tried. Returns false when all
     * are taken, otherwise the result of renameTo.
     */
    public static boolean renameUnique(File from, File to, int maxRetries) {
        if (!to.exists()) {
            return from.renameTo(to);
        }
        for (int i = 0; i < maxRetries; i++) {
            File candidate = new File(to.getAbsolutePath() + i);
            if (!candidate.exists()) {
                return from.renameTo(candidate);
            }
        }
        return false;
    }
}
