/*
 * Categories the preferences dialog can be opened at through openCategory.
 */
package norterex;

public enum PreferenceCategory {

	EXECUTABLE,
	HOSTING_PROVIDERS,
	USER_INTERFACE,

}
