/*
 * Task that lets the user configure a named toolbar. Each execution reads the current selection
 * from the result sink and opens a ToolbarCustomizePage for the host. When that page saves,
 * ToolbarSaveCallback refreshes the view refresher under the toolbar name. The static create
 * builds a toolbar's pop-up menu from a result sink's action for an id.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class ToolbarSettingsTask extends TaskBase {
    
    private final ResultSink ownerSet;
    private final ProjectHost host;
    /**
     * Package-visible because ToolbarSaveCallback reads it, along with settingsStore, when the
     * page saves.
     */
    final String toolbarName;
    private final UiFactory uiFactory;
    private final UiContext uiSettings;
    final ViewRefresher settingsStore;
    private final DialogParent frameProvider;
    
    public ToolbarSettingsTask(@NotNull ProjectHost host, @NotNull String toolbarName, @NotNull ResultSink ownerSet,
                               @NotNull UiFactory uiFactory, @NotNull UiContext uiSettings,
                               @NotNull ViewRefresher settingsStore, @NotNull DialogParent frameProvider) {
        super(0);
        if (host == null) throwNotNull(0);
        if (toolbarName == null) throwNotNull(1);
        if (ownerSet == null) throwNotNull(2);
        if (uiFactory == null) throwNotNull(3);
        if (uiSettings == null) throwNotNull(4);
        if (settingsStore == null) throwNotNull(5);
        if (frameProvider == null) throwNotNull(6);
        this.ownerSet = ownerSet;
        this.host = host;
        this.toolbarName = toolbarName;
        this.uiFactory = uiFactory;
        this.uiSettings = uiSettings;
        this.settingsStore = settingsStore;
        this.frameProvider = frameProvider;
    }

    /**
     * The context menu of a window's tool bar: it offers the window's action of the id, the one
     * that customizes the tool bar. Without such an action the menu stays empty.
     */
    @NotNull
    public static Menu create(@NotNull Action id, @NotNull ResultSink actions, @NotNull Shell shell) {
        final Menu menu = new Menu(shell, SWT.POP_UP);
        // A sink with no action for the id yields an empty pop-up menu rather than null.
        final ActionBase action = actions.getAction(id);
        if (action != null) {
            MenuItemFactory.add(action, menu);
        }
        return menu;
    }

    @Override
    protected void execute(int[] ids) {
        // The selection is read anew on each run, and the ids argument is not consulted.
        Set set = ownerSet.getSelection();
        ToolbarCustomizePage page = new ToolbarCustomizePage(host, uiFactory, set, uiSettings, frameProvider);
        page.open(new ToolbarSaveCallback(this));
    }

  /**
   * The index is printed as given, so it matches the constructor parameter position, e.g. 1 for
   * toolbarName.
   */
  private static void throwNotNull(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", i);
    throw new IllegalArgumentException(s);
  }
}
