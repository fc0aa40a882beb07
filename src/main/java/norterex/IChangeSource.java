package norterex;

/**
 * Something whose changes listeners are told about.
 */
public interface IChangeSource {
}
