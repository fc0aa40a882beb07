/*
 * Final subclass of IndentTable that declares no members of its own.
 */
package norterex;

public final class DefaultIndents extends IndentTable {
}
