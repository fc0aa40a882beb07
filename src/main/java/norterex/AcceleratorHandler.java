/*
 * Intercepts every key-down on an SWT display and routes it to one of three places. Registered
 * filter listeners get it first, then the focused widget and any opted-in ancestors, and finally
 * menu accelerators bound per shell. One handler is created lazily for each display and stored in
 * the display's data. It keeps two maps for each shell: one from key code plus modifiers to a menu
 * item or a list of items, and a reverse map from each item to its key so that rebinding can drop
 * the old entry. A dispatching flag stops re-dispatched events from re-entering.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

public final class AcceleratorHandler implements Listener {

  /**
   * Read by isTextInput: when true, a tab character typed without the Tab key counts as text input
   * instead of being cleared.
   */
  private static final BooleanProperty ctrlITabOption = new @QPropDescB(
    key="accelerators.tabCtrlI",
    def=false,
    needsRestart=false,
    desc="By default Ctrl+I enters a tab character. NorteRex contains code to " +
         "prevent this. To use the default behavior (disable NorteRex Ctrl+I code), " +
         "set this option to `true`."
  ) CtrlITabProperty();

  public static void addAccelerator(@NotNull MenuItem item, int accelerator) {
    // A pop-up item is ignored, and a menu with no parent shell gets the platform accelerator set
    // directly instead.
    forDisplay(item.getDisplay()).bindAccelerator(item, accelerator);
  }

  public static void addFilterListener(@NotNull Listener listener, @NotNull Display display) {
    final List filterListeners = forDisplay(display).filterListeners;

    // A listener may be registered only once per display; removeFilterListener asserts the mirror
    // condition.
    Assertions.assertTrue( !filterListeners.contains(listener) );

    filterListeners.add(listener);
  }

  public static void removeFilterListener(@NotNull Listener listener, @NotNull Display display) {
    final List filterListeners = forDisplay(display).filterListeners;

    Assertions.assertTrue( filterListeners.contains(listener) );

    filterListeners.remove(listener);
  }

  public static void listenOnChildren(@NotNull Composite control) {
    // handleWidgetKey walks a focused control's ancestors and re-dispatches the key to each one
    // carrying this flag, until one clears doit.
    control.setData("miratra.listenOnChildren", Boolean.TRUE);
  }

  /**
   * Shell to a map from (key code | modifier mask) to a single MenuItem, or to a List once two or
   * more items share that key.
   */
  private final Map shellMaps = new HashMap();
  /**
   * MenuItem to the Integer key it is bound under, so unbindAccelerator can find and remove its
   * old entry.
   */
  private final Map itemKeys = new HashMap();
  private final List filterListeners = new ArrayList();
  private boolean dispatching; // set while an event is re-dispatched to a widget, to prevent re-entry

  private AcceleratorHandler() {}

  @Override
  public void handleEvent(Event event) {

    // Any key-down arriving while notifyWidget is re-dispatching is ignored, so handling does not
    // recurse.
    if(dispatching)
    {
      return;
    }

    if((event.keyCode & SWT.KEY_MASK) == 0)
    {
      return;
    }

    if(dispatchToFilters(event))
    {
      return;
    }

    // Only the exact Ctrl+Alt mask lets accelerators run before the widget; with any other mask,
    // including Ctrl+Alt+Shift, the widget is asked first.
    if(event.stateMask == (SWT.CTRL | SWT.ALT))
    {
      if(handleMenuAccelerator(event))
      {
        // Clearing doit and setting the type to SWT.None in a display filter stops the key from
        // being delivered to the focused widget afterwards.
        event.doit = false;
        event.type = SWT.None;
      }
      else
      {
        handleWidgetKey(event);
      }
    }
    else
    {
      if(handleWidgetKey(event))
      {
        return;
      }
      if(handleMenuAccelerator(event))
      {
        event.doit = false;
        event.type = SWT.None;
      }
    }
  }

  private boolean dispatchToFilters(Event event) {

    if(filterListeners.isEmpty())
    {
      return false;
    }

    // A copy is iterated so listeners can add or remove filter listeners while being called; the
    // first one that clears doit ends dispatch.
    for(final Listener listener : new ArrayList<Listener>(filterListeners))
    {
      listener.handleEvent(event);
      if(!event.doit)
      {
        return true;
      }
    }

    return false;
  }

  private boolean handleWidgetKey(Event event) {

    final Widget widget = event.widget;

    // An editable StyledText keeps text input and its own bound keys: they count as handled
    // without re-dispatch, so accelerators never shadow them and native delivery still happens.
    if(widget instanceof StyledText) {

      final StyledText styledText = (StyledText) widget;

      // where isTextInput returns true, forward event
      if( styledText.getEditable() && isTextInput(event) ) {
        return true;
      }

      // the StyledText has its own binding for this key
      final int keyCode = (event.keyCode == 0 ? (int) event.character : event.keyCode);
      final int key = keyCode | event.stateMask;
      if(styledText.getKeyBinding(key) != 0) {
        return true;
      }

      if(styledText instanceof KeyBindingText) {
        if(((KeyBindingText) styledText).findKeyBinding(event) != null) {
          return true;
        }
      }
    }

    // The widget's listeners see the key before any accelerator and can claim it by clearing doit.
    notifyWidget(widget, event);

    if(!event.doit) {
      // The widget has handled the key here: clearing the type keeps it from getting it again.
      event.type = SWT.None;
      return true;
    }

    if(widget instanceof Control) {

      Composite parent = ((Control) widget).getParent();

      while(parent != null) {

        if(Boolean.TRUE.equals(parent.getData("miratra.listenOnChildren"))) {
          notifyWidget(parent, event);
          if(!event.doit) {
            return true;
          }
        }

        parent = parent.getParent();
      }
    }

    // In a plain Text, editing and navigation keys, primary-modifier C and Z, and typed text count
    // as handled even when no listener claimed them, so accelerators on these keys do not fire
    // there.
    if(widget instanceof Text) {

      final int key = event.keyCode | event.stateMask;
      if(event.keyCode == SWT.DEL ||
         event.keyCode == SWT.CR ||
         event.keyCode == SWT.BS ||
         event.keyCode == SWT.HOME ||
         event.keyCode == SWT.END ||
         event.keyCode == SWT.ARROW_LEFT ||
         event.keyCode == SWT.ARROW_RIGHT ||
         event.keyCode == SWT.ARROW_UP ||
         event.keyCode == SWT.ARROW_DOWN ||
         event.keyCode == SWT.PAGE_UP ||
         event.keyCode == SWT.PAGE_DOWN ||
         key == PlatformKeys.PRIMARY_MODIFIER + 'c' ||
         key == PlatformKeys.PRIMARY_MODIFIER + 'z' ||
         isTextInput(event))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Re-dispatches the event to the listeners of the given widget and restores the event's original widget afterwards.
   *
   * @param widget widget to notify
   * @param event event to dispatch to widget
   */
  private void notifyWidget(Widget widget, Event event) {

    // this must not be called recursively
    dispatching = true;

    // notifyListeners points event.widget at the target, so the original is saved and restored for
    // the later steps and for native delivery.
    final Widget eventWidget = event.widget;

    try {
      widget.notifyListeners(event.type, event);
    } finally {
      // restore original event widget
      event.widget = eventWidget;

      dispatching = false;
    }
  }

  private boolean isTextInput(Event event) {
    // Return and line feed characters are always text input, whatever modifiers are held.
    if(event.character == '\r' || event.character == '\n') {
      return true;
    }
    // A tab character not from the Tab key is cleared to '\0' unless the option is set, so it is
    // neither typed nor matched by character in handleMenuAccelerator.
    if(event.character == '\t') {
      if(event.keyCode == SWT.TAB || ctrlITabOption.getValue()) {
        return true;
      }
      event.character = '\0';
      return false;
    }
    // With Alt, Ctrl or Command held and the character merely echoing the key code, the key is a
    // shortcut, not typed text.
    if( (event.stateMask & (SWT.ALT | SWT.CTRL | SWT.COMMAND)) != 0 && event.character == event.keyCode) {
      return false;
    }
    if( UiPlatform.isMac() ) {
      if( (event.stateMask & (SWT.CTRL | SWT.COMMAND)) != 0 ) {
        return false;
      }
    } else {
      // Off Mac, Alt or Ctrl alone, or with Shift, marks a shortcut; Ctrl+Alt together is not
      // excluded and can still yield text.
      if( event.stateMask == SWT.ALT ||
          event.stateMask == SWT.CTRL ||
          event.stateMask == (SWT.ALT | SWT.SHIFT) ||
          event.stateMask == (SWT.CTRL | SWT.SHIFT) )
      {
        return false;
      }
    }

    // What remains is text when the character is printable: at least space and not DEL.
    return event.character >= 0x20 && event.character != 0x7F;
  }

  private boolean handleMenuAccelerator(Event event) {

    if(event.widget == null || event.widget.isDisposed())
    {
      return false;
    }

    if(!(event.widget instanceof Control))
    {
      return false;
    }

    final Shell shell = ((Control) event.widget).getShell();
    // Without a map no accelerator is bound in this shell, but the shell's own listeners still get
    // the key below.
    final Map keyMap = (Map) shellMaps.get(shell);

    if(keyMap != null) {

      // Example: Ctrl+Shift+s gives modifiers CTRL|SHIFT and key 's'; runAccelerator upper-cases
      // it, matching a binding on SWT.CTRL|SWT.SHIFT|'S'.
      final int modifiers = event.stateMask & SWT.MODIFIER_MASK;

      final int keyCode = event.keyCode & SWT.KEY_MASK;

      if( keyCode != 0 && runAccelerator(keyCode, modifiers, keyMap) ) {
        return true;
      }

      // keypad Enter falls back to the accelerators bound to Return
      if( keyCode == SWT.KEYPAD_CR &&
          keyMap.get(SWT.KEYPAD_CR | modifiers) == null && // only as a fall-back
          runAccelerator(SWT.CR, modifiers, keyMap) )
      {
        return true;
      }

      // for non-special keys, also try the typed character
      if( (keyCode & SWT.KEYCODE_BIT) == 0 &&
          event.character != '\0' &&
          runAccelerator(event.character, modifiers, keyMap) )
      {
        return true;
      }
    }

    // When no accelerator fired, the shell's listeners get the key, and one clearing doit counts
    // as handled.
    notifyWidget(shell, event);

    return !event.doit;
  }

  private boolean runAccelerator(int keyCode, int modifiers, Map keyMap) {

    // Lower-case letters fold to upper case, so both look up one entry: 'q' (113) minus 32 gives
    // 'Q' (81).
    if(keyCode >= 'a' && keyCode <= 'z')
    {
      keyCode -= 'a' - 'A';
    }

    final Object keyData = keyMap.get(keyCode | modifiers);

    if(keyData == null)
    {
      return false;
    }

    if(keyData instanceof MenuItem) {

      final MenuItem item = (MenuItem) keyData;

      // A disposed item is dropped from both maps; the key is still consumed.
      if(item.isDisposed()) {
        keyMap.remove(keyCode | modifiers);
        itemKeys.remove(item);
        return true;
      }

      if(isEnabled(item)) {
        fireAccelerator(item);
      }

      // True even for a disabled item, so the key is consumed and goes no further.
      return true;
    }
    else
    {
      Assertions.assertTrue( keyData instanceof List );

      final List keyDatas = (List) keyData;

      MenuItem selected = null;
      for(Iterator i=keyDatas.iterator(); i.hasNext();) {

        final MenuItem item = (MenuItem) i.next();

        if(item.isDisposed()) {
          i.remove();
          itemKeys.remove(item);
          continue;
        }

        if(!isEnabled(item))
        {
          continue;
        }

        // Among enabled items sharing the key, the highest action priority wins; on a tie the
        // earlier item in the list stays.
        final int priority = ActionBase.getPriority(MenuItemFactory.getAction(item));

        if(selected == null || priority > ActionBase.getPriority(MenuItemFactory.getAction(selected)))
        {
          selected = item;
        }
      }

      if(selected != null) {
        fireAccelerator(selected);
        return true;
      }

      // The entry goes only when every item was disposed; disabled items keep it, and the key is
      // consumed either way.
      if(keyDatas.isEmpty()) {
        keyMap.remove(keyCode | modifiers);
      }

      return true;
    }
  }

  /**
   * An item made for an action takes the action's state first: the item shows it as it was when its
   * menu was last shown or the action last told a change.
   */
  private static boolean isEnabled(MenuItem item) {
    // The action's current state is copied onto the item before reading, so a stale item state
    // does not decide whether the accelerator fires.
    final ActionBase action = MenuItemFactory.getAction(item);
    if(action != null) {
      item.setEnabled(action.isEnabled());
    }
    return item.isEnabled();
  }

  private void fireAccelerator(MenuItem item) {
    // Fires the Selection listeners a click would reach, with no event data.
    item.notifyListeners(SWT.Selection, null);
  }

  private void bindAccelerator(MenuItem item, Integer keyCode) {

    final Menu menu = item.getParent();

    if( (menu.getStyle() & SWT.POP_UP) != 0 ) {
      // pop-up menus have no accelerators
      return;
    }

    final Shell shell = (Shell) menu.getParent();

    // Let the system handle accelerators on Mac
    if( shell == null ) {
      Assertions.assertTrue( UiPlatform.isMac() );
      item.setAccelerator(keyCode);
      return;
    }

    Map keyMap = (Map) shellMaps.get(shell);

    // The old binding is removed first, so rebinding moves the item rather than duplicating it,
    // and a key code of 0 just unbinds.
    unbindAccelerator(item, keyMap);

    if(keyCode == 0)
    {
      return;
    }

    if(keyMap == null) {
      keyMap = new HashMap();
      shellMaps.put(shell, keyMap);
    }

    final Object oldKeyData = keyMap.get(keyCode);

    if(oldKeyData == null) {
      keyMap.put(keyCode, item);
    } else {
      if(oldKeyData instanceof MenuItem) {
        // A second item turns the single entry into a list holding both; further items are
        // appended to it.
        final List keyDatas = new ArrayList(3);
        keyDatas.add((MenuItem) oldKeyData);
        keyDatas.add(item);
        keyMap.put(keyCode, keyDatas);
      } else {
        Assertions.assertTrue( oldKeyData instanceof List );
        ((List) oldKeyData).add(item);
      }
    }

    itemKeys.put(item, keyCode);
  }

  private void unbindAccelerator(MenuItem item, Map keyMap) {

    final Integer oldKeyCode = (Integer) itemKeys.remove(item);

    if(oldKeyCode != null) {

      final Object oldKeyData = keyMap.get(oldKeyCode);

      if(oldKeyData instanceof MenuItem) {
        keyMap.remove(oldKeyCode);
      } else if(oldKeyData instanceof List) {
        final List keyDatas = (List) oldKeyData;
        for(Iterator j=keyDatas.iterator(); j.hasNext();) {
          final MenuItem oldItem = (MenuItem) j.next();
          // Disposed items sharing the key are pruned here as well.
          if(oldItem == item || oldItem.isDisposed()) {
            j.remove();
          }
        }
        if(keyDatas.isEmpty()) {
          keyMap.remove(oldKeyCode);
        }
      }
    }
  }

  @NotNull
  private static AcceleratorHandler forDisplay(Display display) {

    // Created once per display and registered as its KeyDown filter, so every key-down on that
    // display passes through handleEvent.
    AcceleratorHandler result = (AcceleratorHandler) display.getData("miratra.acceleratorHandler");

    if(result == null) {
      result = new AcceleratorHandler();
      display.setData("miratra.acceleratorHandler", result);
      display.addFilter(SWT.KeyDown, result);
    }

    return result;
  }
}
