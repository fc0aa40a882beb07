package norterex;

/**
 * Simple listener for model data changes, versus changes to a particular collection (see {@link ListChangeListener}).
 */
public interface DataChangeListener {

	/** Called when the data changed. */
	void fireChanged (boolean now);

}
