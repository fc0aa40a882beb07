/*
 * Maps an arbitrary object to a reference set through a single lookup call.
 */
package norterex;

public interface NodeLookup {
    RefSet lookup(Object obj);
}
