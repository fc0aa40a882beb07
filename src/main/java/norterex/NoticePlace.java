package norterex;

/**
 * A registered place where notices of one kind appear (e.g. a repository window); disposed when
 * its owner goes away, which removes its notices.
 */
public interface NoticePlace extends ProgressProvider {

    void dispose();

    default void release() {
        dispose();
    }

    default void cancel() {
        dispose();
    }
}
