/*
 * Iterator that turns each merge row entry into a three-node row. The generic next delegates to
 * nextRow, and removal is not supported.
 */
package norterex;

import java.util.Iterator;

final class MergeRowIterator implements Iterator {
	private final Iterator rows;

	public MergeRowIterator(Iterable entries) {
		rows = entries.iterator();
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	public MergeNode[] nextRow() {
		// Each element must be a MergeRowEntry, or the cast throws ClassCastException. The array
		// holds the entry, its row and the row's side node, in that order.
		MergeRowEntry entry = (MergeRowEntry)rows.next();
		MergeRow row = entry.getRow();
		return new MergeNode[]{
			entry,
			row,
			row.getSideNode()
		};
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next() {
		return nextRow();
	}
}
