/*
 * Delegate that routes the base panel's status text to its owning KeyboardShortcutsPage.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

class KeyboardShortcutsPageDelegate extends ShortcutsPanelBase {

    final KeyboardShortcutsPage owner;

    KeyboardShortcutsPageDelegate(KeyboardShortcutsPage page, Map map, SettingsSource settingsSource, CommandRegistry commandRegistry, DialogParent dialogParent) {
        super(map, settingsSource, commandRegistry, dialogParent);
        this.owner = page;
    }

    @Override
    protected void updateText(@Nullable String text) {
        // Before the page creates its label, the text is buffered in pendingText; afterwards a
        // null text is shown as an empty string.
        if (this.owner.label == null) {
            this.owner.pendingText = text;
        } else {
            this.owner.label.setText(StringHelpers.nullToEmpty(text));
        }
    }
}
