package norterex;

/**
 * The places of a blame view where an action is offered: the primary action runs on double
 * click, the secondary one is offered in the context menu.
 */
public enum ActionSlot {
    PRIMARY,
    SECONDARY
}
