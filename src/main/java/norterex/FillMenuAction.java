/*
 * Adapts a ContextMenuBuilder to MenuFiller by passing fillMenu straight to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FillMenuAction extends MenuFiller {

    final ContextMenuBuilder provider;

    FillMenuAction(final ContextMenuBuilder provider) {
        this.provider = provider;
    }

    @Override
    protected void fillMenu(@NotNull final ActionMenuBuilder menu) {
        provider.fillMenu(menu);
    }
}
