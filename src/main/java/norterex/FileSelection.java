package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files selected in a repository window, with their states, and the commit they were selected
 * in, if any.
 */
public final class FileSelection {
    @Nullable
    private final DataSource repository;
    @NotNull
    private final List<CommitFileEntry> files;
    @Nullable
    private final CommitInfo selectedCommit;
    private final boolean fileMode;

    /**
     * @param fileMode the files were selected in a file view, not taken from the repository as a
     *                 whole
     */
    public FileSelection(@Nullable DataSource repository, @NotNull List<CommitFileEntry> files,
                         @Nullable CommitInfo selectedCommit, boolean fileMode) {
        this.repository = repository;
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        this.selectedCommit = selectedCommit;
        this.fileMode = fileMode;
    }

    /** The repository the files belong to, null without a selection. */
    @Nullable
    public DataSource getRepository() {
        return repository;
    }

    /** What a log of the selection shows: the one selected file, else the repository. */
    @Nullable
    public DataSource getDataSource() {
        if (files.size() == 1 && files.get(0).getFile() instanceof DataSource) {
            return (DataSource) files.get(0).getFile();
        }
        return repository;
    }

    /** The path of what a log of the selection shows, null without a selection. */
    @Nullable
    public RepoPath getPath() {
        final DataSource source = getDataSource();
        return source != null ? source.getPath() : null;
    }

    @NotNull
    public List<CommitFileEntry> getFiles() {
        return files;
    }

    /** The selected files whose state the filter accepts. */
    @NotNull
    public List<CommitFileEntry> getEntries(@NotNull StateFilter filter) {
        final List<CommitFileEntry> entries = new ArrayList<>();
        for (CommitFileEntry file : files) {
            if (filter.accepts(file.getStatus())) {
                entries.add(file);
            }
        }
        return entries;
    }

    public boolean hasFiles() {
        return !files.isEmpty();
    }

    /** True if files or a commit are selected. */
    public boolean hasSelection() {
        return !files.isEmpty() || selectedCommit != null;
    }

    public boolean isFileMode() {
        return fileMode;
    }

    @Nullable
    public CommitInfo getSelectedCommit() {
        return selectedCommit;
    }

    /** True if there are files and each is in one of the states. */
    public boolean containsAll(@NotNull Set statuses) {
        if (files.isEmpty()) {
            return false;
        }
        for (CommitFileEntry file : files) {
            if (!statuses.contains(file.getStatus())) {
                return false;
            }
        }
        return true;
    }

    /** True if any file is in one of the states. */
    public boolean hasStatusIn(@NotNull Set statuses) {
        for (CommitFileEntry file : files) {
            if (statuses.contains(file.getStatus())) {
                return true;
            }
        }
        return false;
    }

    /** The number of selected files that have changes. */
    public int getChangeCount() {
        int count = 0;
        for (CommitFileEntry file : files) {
            if (!FileStatus.isUnchanged(file.getStatus())) {
                count++;
            }
        }
        return count;
    }
}
