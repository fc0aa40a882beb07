package norterex;

/**
 * Result handler of a {@link ChoiceDialog}: the first or the second choice; cancelling calls
 * neither.
 */
public abstract class ChoiceCallback extends ChoiceListener {
}
