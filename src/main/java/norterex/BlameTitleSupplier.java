/*
 * Supplies a title by reading the blame model's display name on each request. The display is
 * handed to the base class, and the owning view is kept in a field.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class BlameTitleSupplier extends TitleSupplierBase {

  final BlameModel blameModel;
  final BlameDetailViewBase owner;

  BlameTitleSupplier(BlameDetailViewBase owner, final Display display, final BlameModel blameModel) {
    super(display);
    this.owner = owner;
    this.blameModel = blameModel;
  }

  @Override
  protected String getTitle() {
    return blameModel.getDisplayName();
  }
}
