/*
 * Pairs a filter option key, as used by the filter model and the query's filter map, with its
 * checkbox.
 */
package norterex;

import org.eclipse.swt.widgets.Button;

class ToggleEntry {

  final String name;
  final Button checkBox;

  public ToggleEntry(String name, Button checkBox) {
    this.name = name;
    this.checkBox = checkBox;
  }
}
