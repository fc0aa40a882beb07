package norterex;

import org.jetbrains.annotations.NotNull;

class DirectoryColumn extends LabelProvider {
  final SelectableChangeTable owner;

  DirectoryColumn(SelectableChangeTable owner, String label) {
    super(label);
    this.owner = owner;
  }

  public String getDirectoryText(@NotNull ChangeEntry row) {
    // Fails the assertion for a file without a repository path; otherwise shows the path of its
    // directory without the root.
    final RepoPath directory = Assertions.notNull(row.getFile().getPath()).getParent();
    return directory != null ? directory.getUnrootedPath() : "";
  }

  @Override
  public String getText(@NotNull Object obj) {
    return this.getDirectoryText((ChangeEntry) obj);
  }
}
