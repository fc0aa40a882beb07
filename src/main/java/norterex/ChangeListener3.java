package norterex;

/**
 * Receives a notification whenever a setting changes.
 */
public interface ChangeListener3
{
	void setChanged();
}
