/*
 * Reports whether the index is available; when it is not, an unmerged row without working changes
 * is compared HEAD against index.
 */
package norterex;

public interface IndexPolicy {
    boolean isIndexAvailable();
}
