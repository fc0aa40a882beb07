/*
 * License panel that can add one more row after the base panel's extra rows when its add-on flag
 * is set.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

public final class AddOnAboutPanel extends LicenseInfoPanel {

  private final boolean addOn;

  public AddOnAboutPanel(LicenseDetails license, boolean addOn, LicenseState state, boolean forBusiness) {
    super(license, state, forBusiness);
    this.addOn = addOn;
  }

  @Override
  protected void addExtraRows(GridBuilder gridBuilder, LicenseDetails licenseDetails, Composite composite) {
    super.addExtraRows(gridBuilder, licenseDetails, composite);
    // The row is labelled Add-on with the value Distributed Review. It starts on a new grid row
    // and spans every grid column.
    if (addOn) {
      gridBuilder.nextRow();
      gridBuilder.add(addRow("Add-on", "Distributed Review", composite), gridBuilder.getColumns(), 0);
    }
  }
}
