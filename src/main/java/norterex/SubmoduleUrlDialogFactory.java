/*
 * Creates a SubmoduleUrlDialog over the candidate URLs. SubmoduleAddAction runs it, casts the
 * result, and treats null as cancellation.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SubmoduleUrlDialogFactory extends AuthTask {
  final List urls;
  final DialogParent callbacks;

  SubmoduleUrlDialogFactory(List urls, DialogParent callbacks) {
    this.urls = urls;
    this.callbacks = callbacks;
  }

  @Override
  @NotNull
  protected SubmoduleUrlDialog createDialog() {
    return new SubmoduleUrlDialog(this.urls, this.callbacks);
  }
}
