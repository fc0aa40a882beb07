package norterex;

/**
 * The work a runner starts once its checks have passed.
 */
public interface Payload extends Runnable {
}
