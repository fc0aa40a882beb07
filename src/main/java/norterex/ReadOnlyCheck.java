/*
 * Condition that reports read-only whenever the editor's enterprise checkbox is selected.
 */
package norterex;

class ReadOnlyCheck extends ReadOnlyCondition {
  ReadOnlyCheck(GitHubConfigEditor owner) {
    this.owner = owner;
  }

  @Override
  protected boolean isReadOnly() {
    return owner.enterpriseCheckbox.isSelected();
  }

  final GitHubConfigEditor owner;
}
