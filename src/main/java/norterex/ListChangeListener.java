package norterex;

/**
 * Listener for changes to a particular collection of a model, as opposed to changes of the model
 * data as a whole.
 */
public interface ListChangeListener {
}
