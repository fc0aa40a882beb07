/*
 * Called with no details whenever any setting has changed.
 */
package norterex;

public interface SettingsChangeListener
{
	void setChanged();
}
