package norterex;

/**
 * Application window context through which frames and views show their notifications.
 */
public interface NotificationCenter extends UIContext, FrameContext {
}
