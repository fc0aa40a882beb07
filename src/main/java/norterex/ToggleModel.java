package norterex;

/**
 * A model with an on/off state that a toggle action switches.
 */
public interface ToggleModel {

    void setOn(boolean on);
}
