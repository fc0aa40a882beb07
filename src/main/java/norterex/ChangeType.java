/*
 * Kinds of difference that diffAt reports between a path in a commit and in its parent.
 */
package norterex;

enum ChangeType
{
	CHANGE, ADDITION, DELETION
}
