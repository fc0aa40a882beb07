package norterex;

/**
 * What a changed path took part in for rename detection: it was added or it was deleted.
 */
public enum ChangeAction {
    ADD,
    DELETE
}
