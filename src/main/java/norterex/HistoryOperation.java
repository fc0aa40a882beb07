/*
 * Fixed set of four history-rewriting operations, each with an id returned by toString and getId
 * and a display label. VALUES lists them in declaration order and cannot be modified.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HistoryOperation {

  /**
   * For MQ the label is upper case while the id is lower case; for the other three the id and
   * label are the same text.
   */
  public static final HistoryOperation MQ = new HistoryOperation("mq", "MQ");
  public static final HistoryOperation PURGE = new HistoryOperation("purge", "purge");
  public static final HistoryOperation REBASE = new HistoryOperation("rebase", "rebase");
  public static final HistoryOperation SHELVE = new HistoryOperation("shelve", "shelve");
  
  /**
   * Declared after the four constants because static initializers run in textual order; placed
   * earlier, the list would hold nulls.
   */
  public static final List<HistoryOperation> VALUES = Collections.unmodifiableList(Arrays.asList(
    MQ, 
    PURGE, 
    REBASE, 
    SHELVE));
  
  private final String id;
  private final String label;
  
  private HistoryOperation(@NotNull String id, @NotNull String label) {
    this.id = id;
    this.label = label;
  }
  
  @Override
  public String toString() {
    return id;
  }
  
  public @NotNull String getId() {
    return id;
  }
  
  public @NotNull String getLabel() {
    return label;
  }
}
