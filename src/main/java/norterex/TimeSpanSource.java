/*
 * Repository entry with an identity and a time span given as long start and end times.
 */
package norterex;

public interface TimeSpanSource extends Identifiable, RepositoryEntry {
   long getStartTime();

   long getEndTime();
}
