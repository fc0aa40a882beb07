/*
 * An immutable generation number that starts at INITIAL (0), is advanced by next and is compared
 * only through its number.
 */
package norterex;

public class Revision {
  public static final Revision INITIAL = new Revision(0);

  private final int number;

  public static Revision next(Revision snapshotGeneration) {
    return new Revision(snapshotGeneration.number + 1);
  }

  public static Revision max(Revision generation1, Revision generation2) {
    // On a tie the first argument is returned: max of two generations numbered 3 gives
    // generation1.
    return generation1.number >= generation2.number ? generation1 : generation2;
  }

  private Revision(int number) {
    this.number = number;
  }

  public String toString() {
    return String.valueOf(number);
  }

  public boolean isNewerThan(Revision generation) {
    return number > generation.number;
  }

  public boolean isNotNewerThan(Revision generation) {
    // This is the exact negation of isNewerThan, so for any two revisions exactly one of the two
    // holds.
    return number <= generation.number;
  }
}
