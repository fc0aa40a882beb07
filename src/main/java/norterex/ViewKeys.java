package norterex;

/**
 * Keys of the actions that show or hide views.
 */
final class ViewKeys {

    static final Action repoTreeKey = Action.create("viewRepositoryTree");

    private ViewKeys() {
    }
}
