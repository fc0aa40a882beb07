/*
 * Hooks the menu-detect event of the underliner's text widget. It maps the mouse point to a text
 * offset, looks up the underlined item there, and asks the provider for a checker. Only when both
 * exist does it put up to eight suggestion items and a separator at the top of the widget's menu,
 * creating the menu if there is none. A one-shot hide listener later disposes those items, so
 * entries never pile up across openings.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adds the spelling suggestions of the word under the mouse to the context menu of an underlined
 * text.
 */
public final class SpellCheckRegistry {
    private static final int MAX_SUGGESTIONS = 8;

    private SpellCheckRegistry() {
    }

    public static void register(@NotNull SpellCheckProvider provider, @NotNull SpellCheckUnderliner underliner, @NotNull DialogParent parent) {
        final StyledText text = underliner.getTextWidget();
        text.addListener(SWT.MenuDetect, event -> {
            // MenuDetect reports display coordinates, while getOffsetAtPoint expects widget
            // coordinates.
            final Point location = text.toControl(event.x, event.y);
            final int offset = text.getOffsetAtPoint(location);
            // A negative offset means no character lies under the point, so no item is looked up.
            final SpellCheckItem item = offset >= 0 ? underliner.findItemAt(offset) : null;
            final SpellChecker checker = provider.supplySpellCheck();
            if (item == null || checker == null) {
                return;
            }
            final Menu menu = text.getMenu() != null ? text.getMenu() : new Menu(text);
            final MenuItem[] added = addSuggestions(menu, text, item, checker);
            text.setMenu(menu);
            // The suggestions belong to this word only.
            menu.addListener(SWT.Hide, new Listener() {
                @Override
                public void handleEvent(Event hide) {
                    // Removing itself first keeps this listener from acting on later hides of the
                    // same, reused menu.
                    menu.removeListener(SWT.Hide, this);
                    text.getDisplay().asyncExec(() -> {
                        for (MenuItem menuItem : added) {
                            if (!menuItem.isDisposed()) {
                                menuItem.dispose();
                            }
                        }
                    });
                }
            });
        });
    }

    private static MenuItem[] addSuggestions(Menu menu, StyledText text, SpellCheckItem item, SpellChecker checker) {
        final java.util.List<String> suggestions = checker.getSuggestions(item.getWord());
        // With 12 suggestions there are 8 items plus a separator, in an array of 9; with none,
        // only the separator is added.
        final int count = Math.min(suggestions.size(), MAX_SUGGESTIONS);
        final MenuItem[] added = new MenuItem[count + 1];
        for (int i = 0; i < count; i++) {
            final String suggestion = suggestions.get(i);
            // Inserting at index i places the items at the top in suggestion order, above the
            // menu's existing entries.
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH, i);
            menuItem.setText(suggestion);
            menuItem.addListener(SWT.Selection, e -> {
                // Skips the replacement if the widget is gone or its text has become shorter than
                // the item's end since the menu opened.
                if (!text.isDisposed() && item.getEnd() <= text.getCharCount()) {
                    text.replaceTextRange(item.getStart(), item.getEnd() - item.getStart(), suggestion);
                }
            });
            added[i] = menuItem;
        }
        added[count] = new MenuItem(menu, SWT.SEPARATOR, count);
        return added;
    }
}
