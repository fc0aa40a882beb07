/*
 * Releases JGit inserters, readers and revision walks by looking up a public no-argument close or
 * release method by reflection and invoking it. Failures, including finding neither method, are
 * logged through Checks.getLogger() instead of thrown.
 */
package norterex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevWalk;

public class ResourceCloser {
    public static void close(ObjectInserter inserter) {
        closeObject(inserter);
    }

    public static void close(ObjectReader objectReader) {
        closeObject(objectReader);
    }

    public static void close(RevWalk walk) {
        closeObject(walk);
    }

    // Newer JGit versions use close(), older ones release().
    private static void closeObject(Object object) {
        Method closeMethod = null;
        try {
            closeMethod = object.getClass().getMethod("close");
        }
        catch (NoSuchMethodException ignored) {
            // ignored
        }
        if (closeMethod == null) {
            try {
                closeMethod = object.getClass().getMethod("release");
            }
            catch (NoSuchMethodException ignored) {
                // ignored
            }
        }
        try {
            if (closeMethod == null)
                throw ResourceCloser.unsupportedVersionError();
            // Accessibility is forced on only for the call and restored in the finally block, even
            // when the invocation fails.
            boolean accessible = closeMethod.isAccessible();
            try {
                closeMethod.setAccessible(true);
                closeMethod.invoke(object, new Object[0]);
            }
            finally {
                closeMethod.setAccessible(accessible);
            }
        }
        catch (IllegalAccessException e) {
            Checks.getLogger().error(e.getMessage(), e);
        }
        catch (InvocationTargetException e) {
            // Wraps any exception thrown by the close or release method itself.
            Checks.getLogger().error(e.getMessage(), e);
        }
        catch (CommitWalkException e) {
            Checks.getLogger().error(e.getMessage(), (Throwable) e);
        }
    }

    private static CommitWalkException unsupportedVersionError() {
        return new CommitWalkException("Unsupported JGit version");
    }
}
