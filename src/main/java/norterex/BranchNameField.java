/*
 * Holds a nullable name that can be read and replaced.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface BranchNameField {
  @Nullable
  String getBranchName();

  void setBranchName(@Nullable String branchName);

}
