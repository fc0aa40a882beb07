/*
 * Three plain constants with no fields, ordered FALSE, TRUE, INPUT.
 */
package norterex;

public enum AutoCrlfMode
{
FALSE,
TRUE,
INPUT
}
