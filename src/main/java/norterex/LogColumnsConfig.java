/*
 * Keeps the column painters and the author display options, and persists user changes to
 * Preferences under keys built from one prefix. Subclasses register columns through addColumn, and
 * each column gets a settings key and a SettingToggleAction. initialize must be called once,
 * before refresh or the setters, because it binds the view and loads the stored author options.
 * reloadValues then applies stored visibility to each column. The setters store the new value and
 * redraw the view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the configuration of the {@link Painter} columns and of the author display.
 */
public class LogColumnsConfig {

  // state
  private final List columns = new ArrayList();
  /**
   * The prefix that every settings key starts with; for prefix "log", the keys are
   * "log.authorStyle", "log.authorOnlyIfChanged" and "log.columns.<key>".
   */
  private final String prefix;
  private final String authorStyleKey;
  private final String authorOnlyKey;
  private final Preferences settings;
  private SelectionModel view;
  private TreeTableColumns controller;
  /**
   * The default is full until initialize reads the stored value.
   */
  private AuthorStyle authorStyle = AuthorStyle.full;
  private boolean authorOnlyIfChanged;

  /**
   * Sole constructor.
   *
   * @param prefix setting key prefix for persisting user-changes
   */
  protected LogColumnsConfig(@NotNull String prefix, @NotNull Preferences settings) {
    if (prefix == null) {
      throwNullError(0);
    }
    if (settings == null) {
      throwNullError(1);
    }
    this.prefix = prefix;
    this.authorStyleKey = prefix + ".authorStyle";
    this.authorOnlyKey = prefix + ".authorOnlyIfChanged";
    this.settings = settings;
  }

  /**
   * For a key "date" with prefix "log", the column is stored and toggled under "log.columns.date".
   */
  protected final void addColumn(String label, Painter column, String key, boolean visibleByDefault) {
    String fullKey = prefix + ".columns." + key;
    columns.add(new ColumnEntry(column, fullKey, visibleByDefault, new SettingToggleAction(label, column, settings, fullKey, this)));
  }

  public void initialize(SelectionModel view, TreeTableColumns controller) {
    // The assertions allow initialize to run only once per instance.
    Assertions.assertTrue(this.view == null);
    Assertions.assertTrue(this.controller == null);

    this.view = view;
    this.controller = controller;

    // The current style's value is the read default, and an unknown stored string falls back to
    // the current style as well.
    authorStyle = AuthorStyle.fromString(settings.getString(authorStyleKey, authorStyle.value), authorStyle);
    authorOnlyIfChanged = settings.getBoolean(authorOnlyKey, true);
  }

  public void reloadValues() {
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      ColumnEntry entry = (ColumnEntry)iter.next();
      // A column with no stored value takes its visibleByDefault flag, and the toggle action is
      // then synced to the new enabled state.
      entry.column.setEnabled(settings.getBoolean(entry.key, entry.visibleByDefault));
      entry.renderer.syncCheckedState();
    }
  }

  public void addEnabledColumns(ActionMenuBuilder menu) {
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      ColumnEntry entry = (ColumnEntry)iter.next();
      // Columns whose getVisible is false get no menu entry.
      if (!entry.column.getVisible()) {
        continue;
      }
      menu.addItem(entry.renderer);
    }
  }

  public void refresh() {
    // view is set only in initialize, so refresh needs initialize to have run first.
    view.update();
  }

  public AuthorStyle getAuthorStyle() {
    return authorStyle;
  }

  public void setAuthorStyle(AuthorStyle newStyle) {
    authorStyle = newStyle;
    settings.setString(authorStyleKey, authorStyle.value);
    refresh();
  }

  public boolean isAuthorOnlyIfChanged() {
    return authorOnlyIfChanged;
  }

  public void setAuthorOnlyIfChanged(boolean flag) {
    authorOnlyIfChanged = flag;
    settings.setBoolean(authorOnlyKey, flag);
    refresh();
  }

  /**
   * Code 1 names argument "1" (settings); any other code names argument "0" (prefix).
   */
  private static void throwNullError(int code) {
    String msg = "Argument %s for @NotNull parameter must not be null";
    Object[] param = new Object[1];
    switch (code) {
      case 1:
        param[0] = "1";
        break;
      default:
        param[0] = "0";
        break;
    }
    String formatted = String.format(msg, param);
    throw new IllegalArgumentException(formatted);
  }
}
