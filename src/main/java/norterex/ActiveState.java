/*
 * Per-key record of the texts to show and how often the key is switched on.
 */
package norterex;

final class ActiveState {
    String title;
    String subtitle;
    int count;
}
