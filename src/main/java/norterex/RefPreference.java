package norterex;

/**
 * Which refs a bounded ref set keeps when it is full. Refs found later in the walk from the heads
 * are the older ones.
 */
public enum RefPreference {
    preferOlder,
    preferYounger
}
