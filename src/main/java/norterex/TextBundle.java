package norterex;

/**
 * Base of the classes that hold the fixed texts of a dialog as static getters.
 */
public abstract class TextBundle {
    protected TextBundle() {
    }
}
