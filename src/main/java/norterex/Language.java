/*
 * Interface for a language that exposes only its display name.
 */
package norterex;

public interface Language {
	String getName();
}
