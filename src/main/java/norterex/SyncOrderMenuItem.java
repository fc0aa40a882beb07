/*
 * A checkable menu item for one sync order, push-first or pull-first. It starts checked when its
 * flag equals the stored setting. Choosing it writes its flag to the shared settings and refreshes
 * the owner's icon and text.
 */
package norterex;

class SyncOrderMenuItem extends ActionBase {
  final SyncAction owner;
  private final boolean pushFirst;

  protected SyncOrderMenuItem(SyncAction owner, String text, boolean pushFirst) {
    super(text);
    this.owner = owner;
    this.pushFirst = pushFirst;

    setCheckable(true);
    setEnabled(true);
    setChecked(owner.settings.isPushFirst() == pushFirst);
  }

  @Override
  protected void onAction() {
    owner.settings.setPushFirst(pushFirst);

    owner.refreshLabels();
  }
}
