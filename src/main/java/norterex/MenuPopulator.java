/*
 * Fills an action menu builder with one default item, the action passed in at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MenuPopulator extends MenuFiller {

    final MenuOwner owner;
    final ActionBase menu;

    MenuPopulator(MenuOwner owner, ActionBase menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    protected void fillMenu(@NotNull ActionMenuBuilder builder) {
        builder.addDefaultItem(menu);
    }
}
