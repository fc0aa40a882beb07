/*
 * Lists the three modes, PRESERVE, EXTEND and SET, that a Revelation carries.
 */
package norterex;

public enum RevelationMode {
  PRESERVE,

  EXTEND,

  SET
}
