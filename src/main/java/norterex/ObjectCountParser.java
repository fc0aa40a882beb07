/*
 * Reads "key: value" output lines into seven int counters and returns them together as one
 * ObjectCounts. Each line is tested against every key, and at most one key can match it. A counter
 * keeps its last value until a matching line with a valid number arrives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ObjectCountParser extends ForwardingCommandListener {
  private int objectCount;
  private int looseSize;
  private int inPackCount;
  private int packSize;
  private int packCount;
  private int prunablePacks;
  private int garbageCount;

  public ObjectCountParser(@NotNull CommandListener listener) {
    super(listener);
  }

  @Override
  public void onOutputLine(@NotNull String line) {
    objectCount = parseCount("count", objectCount, line);
    looseSize = parseCount("size", looseSize, line);
    inPackCount = parseCount("in-pack", inPackCount, line);
    packSize = parseCount("size-pack", packSize, line);
    packCount = parseCount("packs", packCount, line);
    prunablePacks = parseCount("prune-packable", prunablePacks, line);
    garbageCount = parseCount("garbage", garbageCount, line);
  }

  public ObjectCounts getCounts() {
    return new ObjectCounts(objectCount, looseSize, inPackCount, packSize, packCount, prunablePacks, garbageCount);
  }

  /**
   * Returns old_value unless the line starts with key plus ": " and the rest parses as an int. For
   * example, "size-pack: 340" sets packSize to 340, while the "size" key skips that line because
   * its prefix is "size: ". "count: abc" leaves the count unchanged.
   */
  private int parseCount(String key, int old_value, String line) {
    String prefix = key + ": ";
    if (line.startsWith(prefix) == false)
      return old_value;

    try {
      return Integer.parseInt(line.substring(prefix.length()).trim());
    } catch (NumberFormatException e) {
      return old_value;
    }
  }
}
