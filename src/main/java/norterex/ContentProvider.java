/*
 * Supplies a ModelView on request through its single getContent method.
 */
package norterex;

public interface ContentProvider {
  public ModelView getContent();
}
