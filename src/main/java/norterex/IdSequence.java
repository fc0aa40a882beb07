/*
 * Defines twenty-one int constants, ID_0 through ID_20, drawn from one static counter while the
 * class initializes.
 */
package norterex;

// Ids are handed out in declaration order, starting at 0.
public final class IdSequence {
  /**
   * Each constant's initializer reads and then bumps this counter, so inserting a constant shifts
   * the values of all later ones.
   */
  private static int nextId;
  public static final int ID_0 = nextId++;
  public static final int ID_1 = nextId++;
  public static final int ID_2 = nextId++;
  public static final int ID_3 = nextId++;
  public static final int ID_4 = nextId++;
  public static final int ID_5 = nextId++;
  public static final int ID_6 = nextId++;
  public static final int ID_7 = nextId++;
  public static final int ID_8 = nextId++;
  public static final int ID_9 = nextId++;
  public static final int ID_10 = nextId++;
  public static final int ID_11 = nextId++;
  public static final int ID_12 = nextId++;
  public static final int ID_13 = nextId++;
  public static final int ID_14 = nextId++;
  public static final int ID_15 = nextId++;
  public static final int ID_16 = nextId++;
  public static final int ID_17 = nextId++;
  public static final int ID_18 = nextId++;
  public static final int ID_19 = nextId++;
  public static final int ID_20 = nextId++;

  /**
   * Returns the number of ids handed out, 21 once the class is initialized, which is also the next
   * unused value.
   */
  public static int currentId() {
    return nextId;
  }
}
