package norterex;

/**
 * Start and end notifications of queued work.
 */
public interface TaskListener {
  void onStart();

  void onEnd();
}
