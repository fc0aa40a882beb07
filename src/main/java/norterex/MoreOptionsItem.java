package norterex;

/**
 * Menu item that shows or hides the sign-off, bypass-hook and author options of the commit view.
 */
final class MoreOptionsItem extends ActionBase {
    private final CommitView owner;

    MoreOptionsItem(CommitView owner, String title) {
        super();
        this.owner = owner;
        setTitle(title);
    }

    @Override
    protected void run() {
        owner.setOptionsVisible(!owner.optionsVisible);
    }
}
