/*
 * Runs a QueryTask; the reader it gets is chosen by implementations.
 */
package norterex;

public interface QueryRunner {
  public void runQuery(QueryTask q);
}
