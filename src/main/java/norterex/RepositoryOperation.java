/*
 * Adds no members to ArgumentCommand; it only gives that type another name.
 */
package norterex;

public interface RepositoryOperation extends ArgumentCommand {
}
