package norterex;

import org.jetbrains.annotations.NotNull;

class DirectoryColumn extends LabelProvider {
  final SelectableChangeTable owner;

  DirectoryColumn(SelectableChangeTable owner, String label) {
    super(label);
    this.owner = owner;
  }

  public String getDirectoryText(@NotNull ChangeItem row) {
    // Fails the assertion for a file without a repository path; otherwise shows the path without
    // its root.
    return ((RepoPath) Assertions.notNull(row.getEntry().getFile())).getUnrootedPath();
  }

  @Override
  public String getText(@NotNull Object obj) {
    return this.getDirectoryText((ChangeItem) obj);
  }
}
