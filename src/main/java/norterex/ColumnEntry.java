/*
 * Bundles one column painter with its full settings key, default visibility and toggle action, as
 * built by LogColumnsConfig.addColumn.
 */
package norterex;

class ColumnEntry {
  final Painter column;
  final String key;
  final boolean visibleByDefault;
  final SettingToggleAction renderer;

  protected ColumnEntry(Painter column, String key, boolean visibleByDefault, SettingToggleAction renderer) {
    this.column = column;
    this.key = key;
    this.visibleByDefault = visibleByDefault;
    this.renderer = renderer;
  }
}
