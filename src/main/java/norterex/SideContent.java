package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;

import com.miratra.q.io.FileHandle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a Git compare: a local file (the working tree file or a temporary export of another
 * revision), its title, how its text is read and, for the working tree, its editable content.
 */
public final class SideContent implements ComparedFile {
    /** Compare display settings. */
    public static final DisplaySettings SETTINGS = new DisplaySettings();

    @NotNull
    private final String name;
    @NotNull
    private final Path localPath;
    @NotNull
    private final Path path;
    @NotNull
    private final String title;
    @NotNull
    private final LocalContent content;
    @Nullable
    private final FileContents fileHandle;
    @Nullable
    private final FileContent editableContent;
    @Nullable
    private final DataSource file;

    private SideContent(@NotNull String name, @NotNull Path localPath, @NotNull Path path, @NotNull String title,
                        @NotNull LocalContent content, @Nullable FileContents fileHandle, @Nullable FileContent editableContent,
                        @Nullable DataSource file) {
        this.name = name;
        this.localPath = localPath;
        this.path = path;
        this.title = title;
        this.content = content;
        this.fileHandle = fileHandle;
        this.editableContent = editableContent;
        this.file = file;
    }

    /**
     * A read-only side shown from localPath, e.g. a revision exported to a temporary file, for the
     * file at path.
     */
    @NotNull
    public static SideContent create(@NotNull String name, @NotNull Path localPath, @NotNull Path path, @NotNull String title,
                                     @NotNull LocalContent content) {
        return new SideContent(name, localPath, path, title, content, FileHandle.ofFile(localPath), null, null);
    }

    /**
     * A side shown from the local file itself; it can be edited when editableContent is given. With
     * a date format, the title tells when the file was last changed.
     */
    @NotNull
    public static SideContent create(@NotNull String name, @NotNull Path localPath, @NotNull String title,
                                     @Nullable FileContent editableContent, @NotNull LocalContent content,
                                     @NotNull RepositoryClientEnvironment environment, @NotNull DataSource file,
                                     @Nullable DateFormat df) {
        String fullTitle = title;
        if (df != null && Files.isRegularFile(localPath)) {
            fullTitle = title + " [" + df.format(new Date(localPath.toFile().lastModified())) + "]";
        }
        final FileContents handle = editableContent != null ? editableContent : FileHandle.ofFile(localPath);
        return new SideContent(name, localPath, localPath, fullTitle, content, handle, editableContent, file);
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /** The content that edits of this side are saved to, or null for a read-only side. */
    @Nullable
    public FileContent getEditableContent() {
        return editableContent;
    }

    @Override
    public String getPathName() {
        return name;
    }

    @Override
    public String getLabel() {
        return title;
    }

    @Override
    public Path getLocalPath() {
        return localPath;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    @Nullable
    public FileContents getFileHandle() {
        return fileHandle;
    }

    @Override
    public LocalContent getContent() {
        return content;
    }

    /** Git sides are plain files; they carry no revision reference. */
    @Override
    @Nullable
    public RevisionRef getRevision() {
        return null;
    }

    @Override
    @Nullable
    public DataSource getFile() {
        return file;
    }

    /**
     * How compared text is shown.
     */
    public static final class DisplaySettings {
        private DisplaySettings() {
        }

        /** Whether line separators are shown expanded, e.g. as "\r\n". */
        public boolean isExpandEol() {
            return Settings.getBoolean("compare.expandEol", false);
        }
    }
}
