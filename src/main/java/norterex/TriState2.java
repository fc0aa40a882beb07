package norterex;

public enum TriState2
{
/**
 * Three-valued setting.
 */
FALSE,
TRUE,
INPUT
}
