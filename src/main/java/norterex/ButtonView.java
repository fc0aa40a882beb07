package norterex;

/**
 * Window that can be shown as a toggled tool button.
 */
public interface ButtonView {
    boolean isChecked();
}
