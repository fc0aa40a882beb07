/*
 * Holds start and end indexes into a path string plus a flag, and iterates by handing itself to a
 * new PathSegmentIterator.
 */
package norterex;

import java.util.Iterator;

class PathRange implements Iterable
{
  final int start;
  final int end;
  final boolean inclusive;
  final String path;

  PathRange(int start, int end, boolean inclusive, String path)
  {
    this.start = start;
    this.end = end;
    this.inclusive = inclusive;
    this.path = path;
  }

  @Override
  public Iterator iterator()
  {
    return new PathSegmentIterator(this);
  }
}
