/*
 * Checkable action for one branch sort order. apply writes both sort flags so that at most one is
 * true, with BY_NAME leaving both false. It then asks the refresher to refresh the ref-sorting
 * group.
 */
package norterex;

final class SortOrderAction extends ActionBase {
   private final SortOrder sortOrder;
   private final Preferences preferences;
   private final ViewRefresher refresher;
   final ViewController controller;

   protected SortOrderAction(ViewController vc, SortOrder sortOrder, Preferences prefs, ViewRefresher refresher) {
      this.controller = vc;
      this.sortOrder = sortOrder;
      this.preferences = prefs;
      this.refresher = refresher;
      this.setEnabled(true);
      this.setVisible(true);
      this.setCheckable(true);
      this.updateChecked();
      // Registration lets readSortOrder update this check mark when the stored order changes. The
      // initial check above uses the order the controller has already read.
      this.controller.sortActions.add(this);
   }

   @Override
   protected boolean isRadio() {
      return false;
   }

   @Override
   protected void apply() {
      this.preferences.putBoolean("branches.sortRefs.byDate", this.sortOrder == SortOrder.BY_DATE);
      this.preferences.putBoolean("branches.sortRefs.numbersReversed", this.sortOrder == SortOrder.BY_NAME_NUMBERS_REVERSED);
      this.refresher.refresh("branches.refSorting");
   }

   final void updateChecked() {
      this.setChecked(this.controller.sortOrder == this.sortOrder);
   }
}
