/*
 * A combo of RefName items labelled by their plain names; getLabel casts every item, so only
 * RefName items may be added.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemoteCombo extends ComboBase {

  final GitFlowConfigDialog owner;

  RemoteCombo(GitFlowConfigDialog dialog, ComboField field) {
    super(field);
    owner = dialog;
  }

  @NotNull
  protected String labelOf(@NotNull RefName refName) {
    return refName.getName();
  }

  @NotNull
  @Override
  protected String getLabel(@NotNull Object item) {
    return labelOf((RefName)item);
  }
}
