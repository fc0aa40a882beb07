package norterex;

/**
 * A control of a checkbox group that is enabled or disabled with the group's checkbox.
 */
public interface CheckGroupItem {

    void setEnabled(boolean enabled);
}
