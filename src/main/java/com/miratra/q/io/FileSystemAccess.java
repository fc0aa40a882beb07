package com.miratra.q.io;

/**
 * Access to the local file system that repository environments read and write through.
 */
public interface FileSystemAccess extends WorkDir, WorkingDirectory {

    /**
     * Deletes the directory of a repository with everything below it, e.g. what a failed clone
     * left behind; paths that cannot be deleted are left. True when everything was deleted.
     */
    default boolean deleteRepository(@org.jetbrains.annotations.NotNull java.nio.file.Path directory) {
        return com.miratra.util.io.IoUtils.deleteRecursively(directory, false, norterex.DeleteListeners.NONE, norterex.DeleteListeners.NONE);
    }
}
