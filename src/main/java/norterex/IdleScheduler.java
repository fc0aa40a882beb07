/*
 * Defers work until the user has left the relevant windows alone for a configured delay. Frames
 * are registered under file-system roots, and each frame's mark in idleStates records when it
 * entered its current idle level; a null mark means the frame is not idle. Tasks queued for a root
 * run once every frame registered for that root has been idle for the delay, and global tasks run
 * once all frames have, with at most one global batch per delay. processTasks collects the due
 * tasks and hands them to the executor as one job, then rescheduleTimer arms IdleTimer for the
 * next frame due to turn idle. The maps and task lists are guarded by the scheduler's monitor, and
 * the listeners have their own lock.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class IdleScheduler implements FileActionHandler {
  /**
   * Idle delay in seconds, read again on every check through getIdleDelayMillis.
   */
  private static final IntProperty IDLE_DELAY_PROP = new @QPropDescI(
      key = "backgroundTasks.idleDelay",
      def = 300,
      needsRestart = false,
      alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds",
      desc = "The duration in seconds after which NorteRex will be considered idle and certain background tasks will be started."
   ) IdleDelayOption();
   static final JdkLogger LOG = LoggerFactory.getLogger("norterex.backgroundTask");
   /**
    * Maps each root to the set of frames registered for it; a frame may appear under several
    * roots.
    */
   private final CommentGraph registry;
   /**
    * Tasks queued by runWhenReady, without duplicates; they run only when every frame is idle.
    */
   private final List globalTasks;
   /**
    * Root to the tasks queued for it by handle; an entry goes away when its tasks are taken for
    * running or when the root loses its last frame.
    */
   private final Map rootTasks;
   /**
    * Frame to its IdleMark, or to null while the frame is not idle; a frame has a key while it is
    * registered under at least one root.
    */
   final Map idleStates;
   /**
    * Fires when the frame closest to turning idle reaches the delay, so processTasks runs then.
    */
   private final DelayTimer timer;
   private final BackgroundContext executor;
   private final IdleWatcher idleWatcher;
   /**
    * Notified after each executed batch; it has its own lock because addListener does not take the
    * scheduler's monitor and notification runs inside the executor job.
    */
   private final List listeners;
   /**
    * Time of the last global batch; its initial zero lets the first all-idle check pass.
    */
   private long lastGlobalRun;

   public IdleScheduler(@NotNull BackgroundContext executor) {
      this.registry = CommentGraph.create();
      this.globalTasks = new ArrayList();
      this.rootTasks = new HashMap();
      this.idleStates = new HashMap();
      this.listeners = new ArrayList();
      this.executor = executor;
      this.timer = new IdleTimer(this, false);
      this.idleWatcher = new IdleWatcher(this);
      ResourceManager.run(() -> {
         ResourceManager.register(this.idleWatcher);
      });
   }

   /**
    * Queues a task for a root and checks at once whether it can run; unlike runWhenReady, the same
    * task may be queued twice, and the root's list is created on first use.
    */
   @Override
   public synchronized void handle(Path root, Runnable task, IdleLevel level) {
      LOG.debug("Scheduling " + task + " for " + root + " at level " + level + ".");
      List list = (List)this.rootTasks.get(root);
      if (list == null) {
         list = new ArrayList();
         this.rootTasks.put(root, list);
      }

      list.add(task);
      this.processTasks();
   }

   /**
    * Adds a global task only if no equal task is pending, then checks at once whether all frames
    * are already idle.
    */
   @Override
   public synchronized void runWhenReady(Runnable task) {
      LOG.debug("Scheduling " + task);
      if (!this.globalTasks.contains(task)) {
         this.globalTasks.add(task);
      }

      this.processTasks();
   }

   /**
    * Removes a pending global task without processing; a task already taken into a batch still
    * runs.
    */
   @Override
   public synchronized void runOnUiThread(Runnable task) {
      LOG.debug("Unscheduling " + task);
      this.globalTasks.remove(task);
   }

   /**
    * Registers only a new root-frame pair, which keeps the assertion in register from failing.
    */
   public synchronized void registerOnce(Path root, ToolView frame) {
      if (!this.rootsOf(frame).contains(root)) {
         this.register(root, frame);
      }

   }

   /**
    * Adds the frame to a root; the pair must not exist yet. A frame seen for the first time gets a
    * null mark, so it counts as not idle until its level is read on the frame's UI context.
    */
   public synchronized void register(Path root, ToolView frame) {
      LOG.debug("Registering " + root + " for " + frame + ".");
      Assert.isTrue(!this.registry.get(root).contains(frame));
      boolean globalRegistration = !this.isRegistered(frame);
      this.registry.put(root, frame);
      if (globalRegistration) {
         LOG.debug("  ... frame is new, installing listeners.");
         this.idleStates.put(frame, null);
         // The callback takes the scheduler's monitor itself and does nothing once the frame's
         // shell is disposed.
         ResourceManager.runFor(() -> {
            synchronized(this) {
               if (frame.getShell().isDisposed()) {
                  return;
               }

               this.setIdleLevel(frame, this.idleWatcher.getIdleLevel(frame));
               this.processTasks();
            }

         }, frame);
      } else {
         // A known frame already has a mark, so only the new root's eligibility needs a check.
         this.processTasks();
      }

   }

   /**
    * Counterpart of registerOnce: unregisters only a pair that exists.
    */
   public synchronized void unregisterIfPresent(Path root, ToolView frame) {
      if (this.rootsOf(frame).contains(root)) {
         this.unregister(root, frame);
      }

   }

   /**
    * Removes a root-frame pair that must exist. A root left without frames drops its queued tasks
    * unrun, and a frame left without roots loses its idle mark.
    */
   public synchronized void unregister(Path root, ToolView frame) {
      LOG.debug("Unregistering " + root + " for " + frame + ".");
      Assert.isTrue(this.registry.get(root).contains(frame));
      Assert.isTrue(this.idleStates.containsKey(frame));
      this.registry.remove(root, frame);
      if (this.registry.get(root).isEmpty()) {
         LOG.debug("  ... removing all tasks for root.");
         this.rootTasks.remove(root);
      }

      if (!this.isRegistered(frame)) {
         LOG.debug("  ... frame is obsolete, removing.");
         this.idleStates.remove(frame);
      }

      this.processTasks();
   }

   public synchronized void unregisterAll(ToolView frame) {
      // rootsOf returns a fresh set, so unregister can change the registry while this loop
      // iterates.
      Iterator iterator = this.rootsOf(frame).iterator();

      while(iterator.hasNext()) {
         Path root = (Path)iterator.next();
         this.unregister(root, frame);
      }

   }

   public void addListener(@NotNull TasksExecutedListener listener) {
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   /**
    * Scans every root, so the cost grows with the number of roots; the result is a new set that
    * the caller may keep.
    */
   private Set rootsOf(ToolView frame) {
      Set<Path> roots = new HashSet();
      Iterator iterator = this.registry.keySet().iterator();

      while(iterator.hasNext()) {
         Path root = (Path)iterator.next();
         if (this.registry.get(root).contains(frame)) {
            roots.add(root);
         }
      }

      return roots;
   }

   // Runs the global tasks once all frames are idle, and a root's tasks once all frames showing that root are idle.
   final void processTasks() {
      LOG.debug("Processing tasks");
      // All frames are judged at one instant. A mark counts as idle once it is at least the delay
      // old: with the default 300 s, a frame marked at 1,000,000 ms becomes idle at 1,300,000 ms.
      // A frame with a null mark never counts.
      long now = System.currentTimeMillis();
      int idleDelay = this.getIdleDelayMillis();
      Set<ToolView> idleFrames = new HashSet();
      Set<ToolView> allFrames = this.idleStates.keySet();
      Iterator iterator = allFrames.iterator();

      IdleMark idleMark;
      while(iterator.hasNext()) {
         ToolView frame = (ToolView)iterator.next();
         idleMark = (IdleMark)this.idleStates.get(frame);
         if (idleMark != null && idleMark.getTimestamp() <= now - (long)idleDelay) {
            idleFrames.add(frame);
         }
      }

      // With no frames registered the set is also empty, so no task runs until a frame is
      // registered.
      if (idleFrames.isEmpty()) {
         LOG.debug(" ... no idle frames.");
         this.rescheduleTimer();
      } else {
         List<Runnable> tasks = new ArrayList();
         // Global tasks need every frame idle and more than one full delay since the last global
         // batch; the list is emptied so each task runs once.
         if (idleFrames.containsAll(allFrames) && this.lastGlobalRun < now - (long)idleDelay) {
            LOG.debug(" ... all frames idle, processing global tasks.");
            tasks.addAll(this.globalTasks);
            this.globalTasks.clear();
            this.lastGlobalRun = now;
         }

         iterator = this.registry.keySet().iterator();

         while(true) {
            while(iterator.hasNext()) {
               Path root = (Path)iterator.next();
               Set<ToolView> rootFrames = this.registry.get(root);
               // A root is due when all of its frames are idle; its tasks are taken out of
               // rootTasks so they run once.
               if (idleFrames.containsAll(rootFrames)) {
                  List<Runnable> rootList = (List)this.rootTasks.remove(root);
                  if (rootList != null) {
                     tasks.addAll(rootList);
                  }

                  // The root's frames restart their idle time at now and keep their level, so the
                  // root is due again only after another full delay; idleFrames was built
                  // beforehand, so other roots sharing a frame in this pass are still judged idle.
                  Iterator frameIterator = rootFrames.iterator();

                  while(frameIterator.hasNext()) {
                     ToolView frame = (ToolView)frameIterator.next();
                     IdleMark idleMark2 = (IdleMark)this.idleStates.get(frame);
                     if (idleMark2 != null) {
                        this.idleStates.put(frame, new IdleMark(now, idleMark2.getLevel()));
                     }
                  }
               }
            }

            if (tasks.isEmpty()) {
               LOG.debug(" ... no idle tasks.");
               this.rescheduleTimer();
            } else {
               LOG.debug(" ... idle tasks: " + tasks);
               // The tasks run one after another in a single executor job, followed by every
               // listener; tasks is a new list per call, so later queueing does not change this
               // batch.
               this.executor.execute(() -> {
                  Iterator taskIterator = tasks.iterator();

                  while(taskIterator.hasNext()) {
                     Runnable task = (Runnable)taskIterator.next();
                     task.run();
                  }

                  synchronized(this.listeners) {
                     Iterator listenerIterator = this.listeners.iterator();

                     while(listenerIterator.hasNext()) {
                        TasksExecutedListener listener = (TasksExecutedListener)listenerIterator.next();
                        listener.tasksExecuted();
                     }

                  }
               });
               // Rearms the timer for frames that are not yet idle.
               this.rescheduleTimer();
            }

            return;
         }
      }
   }

   /**
    * Converts the setting from seconds to milliseconds, so 300 gives 300000.
    */
   private int getIdleDelayMillis() {
      return IDLE_DELAY_PROP.getValue() * 1000;
   }

   /**
    * Stops the timer when nothing is queued; otherwise arms it for the frame closest to turning
    * idle.
    */
   private void rescheduleTimer() {
      LOG.debug("Reconfiguring timer.");
      if (this.rootTasks.isEmpty() && this.globalTasks.isEmpty()) {
         LOG.debug(" ... no tasks registered.");
         this.timer.stop();
      } else {
         long now = System.currentTimeMillis();
         int min = Integer.MAX_VALUE;
         Iterator iterator = this.idleStates.values().iterator();

         while(true) {
            while(true) {
               IdleMark idleMark;
               do {
                  if (!iterator.hasNext()) {
                     // Only null marks or frames already past the delay remain, so no future
                     // change needs timing and the timer stops.
                     if (min == Integer.MAX_VALUE) {
                        LOG.debug(" ... no idle-going frames.");
                        this.timer.stop();
                     } else {
                        LOG.debug(" ... rescheduling timer for " + min + " ms.");
                        this.timer.setDelay(min);
                        this.timer.start();
                     }

                     return;
                  }

                  idleMark = (IdleMark)iterator.next();
               } while(idleMark == null);

               // Time left for this mark: with a 300000 ms delay and a mark set 120000 ms ago this
               // gives 180000 ms; marks already past the delay give zero or less and are skipped.
               int untilIdle = this.getIdleDelayMillis() - (int)(now - idleMark.getTimestamp());
               if (untilIdle > 0) {
                  min = Math.min(min, untilIdle);
               }
            }
         }
      }
   }

   /**
    * Records a frame's new idle level, where null means not idle. Repeating the current level, or
    * null over null, does nothing. Going from null to a level starts the idle clock at now, going
    * to null clears the mark, and a change between levels keeps the start time; processTasks runs
    * after each change.
    */
   void setIdleLevel(ToolView frame, IdleLevel level) {
      IdleMark existing = (IdleMark)this.idleStates.get(frame);
      if ((existing == null || level != existing.getLevel()) && (existing != null || level != null)) {
         LOG.debug("Setting idle level " + level + " for " + frame);
         if (existing != null && level != null) {
            // Only the level changed, so the frame keeps its idle start time.
            this.idleStates.put(frame, new IdleMark(existing.getTimestamp(), level));
            this.processTasks();
         } else {
            this.idleStates.put(frame, level != null ? new IdleMark(System.currentTimeMillis(), level) : null);
            this.processTasks();
         }
      }
   }

   /**
    * True when the frame appears under any root.
    */
   private boolean isRegistered(ToolView frame) {
      Iterator iterator = this.registry.keySet().iterator();

      Path root;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         root = (Path)iterator.next();
      } while(!this.registry.get(root).contains(frame));

      return true;
   }
}
