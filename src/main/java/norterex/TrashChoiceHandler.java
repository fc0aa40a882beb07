package norterex;

/**
 * What to do once a delete was confirmed: move to the trash, or delete for good.
 */
public abstract class TrashChoiceHandler {
    protected abstract void onMoveToTrash();

    protected abstract void onDelete();
}
