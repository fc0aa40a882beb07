package norterex;

/**
 * Shows a line of text, e.g. the state of a view in a label.
 */
public abstract class TextSinkBase {

    protected abstract void setText(String text);
}
