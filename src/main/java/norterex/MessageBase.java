package norterex;

/**
 * Base of the classes that hold the texts of a part of the user interface as static getters.
 */
public abstract class MessageBase {

    protected MessageBase() {
    }
}
