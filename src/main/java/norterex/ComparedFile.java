/*
 * One side of a compare: names, label, two paths, optional content handle, revision and data
 * source.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public interface ComparedFile {

    String getPathName();

    String getLabel();

    Path getLocalPath();

    Path getPath();

    @Nullable
    FileContents getFileHandle();

    LocalContent getContent();

    RevisionRef getRevision();

    DataSource getFile();
}
