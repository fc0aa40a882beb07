package norterex;

/**
 * Details of the last finished work, shown with the status text.
 */
public class ProgressInfo extends TextBuffer {
}
