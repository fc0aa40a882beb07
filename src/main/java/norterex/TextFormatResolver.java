package norterex;

/**
 * Gives the text format of a file for the preview; the same as {@link FormatContext}, under the name
 * the preview classes use.
 */
public interface TextFormatResolver extends FormatContext {
}
