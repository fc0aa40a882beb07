package norterex;

import java.util.HashSet;

/**
 * A plain, unsynchronized set.
 */
public class SimpleSet<E> extends HashSet<E> {
}
