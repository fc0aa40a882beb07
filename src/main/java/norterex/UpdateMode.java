/*
 * The four ways UpdateCommand handles local changes during an update.
 */
package norterex;

public enum UpdateMode {

	CLEAN, CHECK, MERGE_WITH_LOCAL_CHANGES, PRESERVE_LOCAL_CHANGES
}
