package norterex;

import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.swt.widgets.Display;

/**
 * Debug aid: a watchdog that logs the UI thread's stack whenever it does not answer for more
 * than two seconds.
 */
public final class ThreadChecker {

    private static final long TIMEOUT_MS = 2000;

    private ThreadChecker() {
    }

    public static void init() {
        Display display = Display.getDefault();
        Thread uiThread = display.getThread();
        AtomicLong lastAnswer = new AtomicLong(System.currentTimeMillis());
        Log log = LogFactory.get("norterex.threads");

        Thread watchdog = new Thread(() -> {
            boolean reported = false;
            while (!display.isDisposed()) {
                try {
                    display.asyncExec(() -> lastAnswer.set(System.currentTimeMillis()));
                    Thread.sleep(TIMEOUT_MS / 2);
                } catch (InterruptedException | org.eclipse.swt.SWTException e) {
                    return;
                }
                long blocked = System.currentTimeMillis() - lastAnswer.get();
                if (blocked > TIMEOUT_MS && !reported) {
                    StringBuilder text = new StringBuilder("UI thread blocked for " + blocked + "ms:");
                    for (StackTraceElement element : uiThread.getStackTrace()) {
                        text.append("\n\tat ").append(element);
                    }
                    log.warn(text.toString(), null);
                    reported = true;
                } else if (blocked <= TIMEOUT_MS) {
                    reported = false;
                }
            }
        }, "ui-thread-checker");
        watchdog.setDaemon(true);
        watchdog.start();
    }
}
