/*
 * Builds the table column that shows a working-tree entry's name, picks its row icon, and renders
 * Git-LFS lock details as the cell text. getText, getRowIcon and renderCell cast the row object to
 * WorkingTreeEntry and pass it to formatName, iconFor and appendText. The icon is chosen by
 * iconFor, then rowStyle, then styleFor. styleFor takes styleForConflict when a working-tree
 * status is present, and otherwise styleForEntry, which calls iconKeyFor and adds a lock overlay.
 * The only per-instance state is the FormatSettings used to format lock dates.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNameColumn extends IconTextColumn
{
	/*
	 * Rendering
	 */

	public static IconSource styleFor(@Nullable IndexStatus status, @Nullable IndexStatusType type, @Nullable WorkingTreeStatusType unmergedType, @NotNull LfsLockState lockState, @Nullable RenameInfo renameInfo)
	{
		// A non-null working-tree status routes to styleForConflict, which takes neither the lock
		// state nor the rename info, so lock overlays appear only on the other path.
		if (unmergedType != null) {
			return styleForConflict(status, unmergedType);
		}
		return styleForEntry(status, type, lockState, renameInfo);
	}

	public static void appendLockInfo(@Nullable EntryStatus entry, @Nullable StatusFlags flags, @NotNull LfsLockState lockState, @Nullable RenameInfo renameInfo, @NotNull Renderer writer, @NotNull FormatSettings formats)
	{
		// Nothing is written unless the file is owned or locked. A present lock takes precedence,
		// so an owned but unlocked file gets only the "can be locked" sentence.
		boolean isOwned = lockState.isOwned();
		LfsLock lock = lockState.getLock();
		if (isOwned || lock != null) {
			if (lock != null) {
				writer.append("File is locked (using Git-LFS) by ");
				// A local lock is reported as "yourself"; otherwise the owner is shown, or
				// "<unknown>" when the owner is null.
				if (lock.isLocal()) {
					writer.appendHighlighted("yourself");
				}
				else {
					String owner = lock.getOwner();
					writer.appendHighlighted(owner != null ? owner : "<unknown>");
				}
				writer.append(" since ");
				// The lock timestamp is formatted with the date format from the FormatSettings
				// this column was built with.
				writer.append(formats.getDateFormat()
								.format(lock.getLockedAt()));
				writer.append(".");
			}
			else {
				writer.append("File can be locked by Git-LFS.");
			}
		}
	}

	/*
	 * Construction
	 */

	public static TableColumn createNameColumn(@NotNull FormatSettings formats)
	{
		// RelativePathColumn reuses the same protected constructor with its own title.
		return new FileNameColumn("Name", formats);
	}

	/*
	 * Implementation
	 */

	private final
	@NotNull FormatSettings formats;

	@NotNull
	public static IndexStatus normalize(@Nullable IndexStatus status)
	{
		// Only CONFLICT and INTENT_TO_ADD are kept. Every other status, including null, becomes
		// UNCHANGED, so the result is never null.
		if (status == IndexStatus.CONFLICT || status == IndexStatus.INTENT_TO_ADD) {
			return status;
		}
		return IndexStatus.UNCHANGED;
	}

	protected FileNameColumn(@NotNull String title, @NotNull FormatSettings formats)
	{
		super(title);
		this.formats = formats;
	}

	@NotNull
	protected String formatName(@NotNull WorkingTreeEntry descriptor)
	{
		// Appends a parenthesised annotation to the entry name: the original name when it differs
		// from the base name, plus "duplicate!" for duplicates. For example, name "b.txt", base
		// "b.txt", original "a.txt" and duplicate gives "b.txt (a.txt, duplicate!)". With neither
		// condition the bare name is returned.
		HashScanner entry = descriptor.getEntry();
		String name = entry.getName();
		String baseName = descriptor.getBaseName();
		StringBuilder annotation = new StringBuilder();
		String origName = descriptor.getOriginal().getName();
		if (!baseName.equals(origName)) {
			annotation.append(origName);
		}
		if (descriptor.isDuplicate())
		{
			// The separator is added only after an original name, so a lone duplicate reads "name
			// (duplicate!)".
			if (annotation.length() > 0) {
				annotation.append(", ");
			}
			annotation.append("duplicate!");
		}
		if (annotation.toString().equals("")) {
			return name;
		}
		else {
			return name + " (" + annotation.toString() + ")";
		}
	}

	@Nullable
	public final EventHandler iconFor(@NotNull WorkingTreeEntry descriptor)
	{
		IndexStatus status = descriptor.getIndexStatus();
		IndexStatusType type = descriptor.getIndexStatusType();
		WorkingTreeStatusType unmergedType = descriptor.getWorkingTreeStatus();
		final RenameInfo renameInfo = descriptor.getRenameInfo();
		// The style comes from the overridable rowStyle, so subclasses can change the icon while
		// this lookup stays final.
		return rowStyle(descriptor, status, type, unmergedType, renameInfo).getIcon();
	}

	public void appendText(@NotNull WorkingTreeEntry item, int width, @NotNull Renderer writer)
	{
		appendLockInfo(item.getEntryStatus(), item.getFlags(), item.getLockState(), item.getRenameInfo(), writer, formats);
	}

	protected IconSource rowStyle(@NotNull WorkingTreeEntry descriptor, @Nullable IndexStatus status, @Nullable IndexStatusType type, @Nullable WorkingTreeStatusType unmergedType, @Nullable RenameInfo renameInfo)
	{
		return styleFor(status, type, unmergedType, descriptor.getLockState(), renameInfo);
	}

	private static IconSource styleForEntry(@Nullable IndexStatus status, @Nullable IndexStatusType type, @NotNull LfsLockState lockState, @Nullable RenameInfo renameInfo)
	{
		// At most one overlay is added: selfLocked for a local lock, othersLocks for any other
		// lock, or lockable when the file is owned but unlocked.
		StateIcon style = iconKeyFor(status, type, renameInfo);
		LfsLock lock = lockState.getLock();
		if (lock != null) {
			if (lock.isLocal()) {
				return style.withOverlay(IconOverlay.selfLocked);
			}
			else {
				return style.withOverlay(IconOverlay.othersLocks);
			}
		}
		else if (lockState.isOwned()) {
			return style.withOverlay(IconOverlay.lockable);
		}
		return style;
	}

	@NotNull
	private static StateIcon iconKeyFor(@Nullable IndexStatus status, @Nullable IndexStatusType type, @Nullable RenameInfo renameInfo)
	{
		// Rename info wins over every index status, even CONFLICT. A rename source is split by
		// whether its file is missing. A rename target is split into untracked, modified or
		// as-HEAD, and anything else.
		if (renameInfo != null) {
			if (renameInfo.isRenameSource()) {
				return type == IndexStatusType.MISSING ? StateIcon.RENAME_SOURCE_MISSING : StateIcon.RENAME_SOURCE;
			}
			else {
				if (type == IndexStatusType.UNTRACKED) {
					return StateIcon.RENAMED_UNTRACKED;
				}
				if (type == IndexStatusType.MODIFIED || type == IndexStatusType.AS_HEAD) {
					return StateIcon.RENAMED_MODIFIED;
				}
				return StateIcon.RENAMED;
			}
		}
		if (status == IndexStatus.CONFLICT) {
			return StateIcon.CONFLICT;
		}
		// For a changed working copy, the index status picks a combined icon. For example, STAGED
		// gives STAGED_MODIFIED, while UNCHANGED or null falls through to plain MODIFIED.
		if (IndexStatusType.isChanged(type)) {
			if (status == IndexStatus.STAGED) {
				return StateIcon.STAGED_MODIFIED;
			}
			if (status == IndexStatus.ADDED) {
				return StateIcon.ADDED_MODIFIED;
			}
			if (status == IndexStatus.INTENT_TO_ADD) {
				return StateIcon.INTENT_TO_ADD;
			}
			return StateIcon.MODIFIED;
		}
		// Outside the changed case, REMOVED is tested before the working-tree types, so a removed
		// entry keeps the REMOVED icon.
		if (status == IndexStatus.REMOVED) {
			return StateIcon.REMOVED;
		}
		if (type == IndexStatusType.UNTRACKED) {
			return StateIcon.UNTRACKED;
		}
		if (type == IndexStatusType.MISSING) {
			return StateIcon.MISSING;
		}
		if (type == IndexStatusType.IGNORED) {
			return StateIcon.IGNORED;
		}
		if (type == IndexStatusType.SKIPPED) {
			return StateIcon.SKIPPED;
		}
		if (type == IndexStatusType.INACCESSIBLE) {
			return StateIcon.INACCESSIBLE;
		}
		if (type == IndexStatusType.ASSUMED_MODIFIED || type == IndexStatusType.ASSUMED_UNCHANGED) {
			return StateIcon.ASSUMED;
		}
		// Past this point the type must be clean, and the index status alone decides. Any status
		// not listed here ends at the STAGED icon.
		Assertions.assertTrue(IndexStatusType.isClean(type));
		if (status == IndexStatus.UNCHANGED) {
			return StateIcon.UNCHANGED;
		}
		if (status == IndexStatus.ADDED) {
			return StateIcon.ADDED;
		}
		if (status == IndexStatus.INTENT_TO_ADD) {
			return StateIcon.INTENT_TO_ADD;
		}
		return StateIcon.STAGED;
	}

	private static IconSource styleForConflict(@Nullable IndexStatus indexType, @Nullable WorkingTreeStatusType type)
	{
		// A CONFLICT index status wins over any working-tree status.
		if (indexType == IndexStatus.CONFLICT) {
			return TreeStateIcons.CONFLICT;
		}

		// A modified working tree is paired with the index status here, the same rule iconKeyFor
		// applies.
		if (type == WorkingTreeStatusType.MODIFIED) {
			if (indexType == IndexStatus.STAGED) {
				return TreeStateIcons.MODIFIED_STAGED;
			}
			if (indexType == IndexStatus.ADDED) {
				return TreeStateIcons.MODIFIED_ADDED;
			}
			if (indexType == IndexStatus.INTENT_TO_ADD) {
				return TreeStateIcons.INTENT_TO_ADD;
			}
			return TreeStateIcons.MODIFIED;
		}
		if (indexType == IndexStatus.REMOVED) {
			return TreeStateIcons.REMOVED;
		}
		if (type == WorkingTreeStatusType.NESTED_ROOT) {
			return TreeStateIcons.NESTED_ROOT;
		}
		if (type == WorkingTreeStatusType.MISSING) {
			return TreeStateIcons.MISSING;
		}
		if (type == WorkingTreeStatusType.SKIPPED) {
			return TreeStateIcons.SKIPPED;
		}
		if (type == WorkingTreeStatusType.ASSUMED_MODIFIED || type == WorkingTreeStatusType.ASSUMED_UNCHANGED) {
			return TreeStateIcons.ASSUMED;
		}
		if (type == WorkingTreeStatusType.EMPTY) {
			return TreeStateIcons.EMPTY;
		}
		// INACTIVE is shown with the same icon as EMPTY.
		if (type == WorkingTreeStatusType.INACTIVE) {
			return TreeStateIcons.EMPTY;
		}
		if (type == WorkingTreeStatusType.UNINITIALIZED) {
			return TreeStateIcons.UNINITIALIZED;
		}
		if (type == WorkingTreeStatusType.UNKNOWN) {
			return TreeStateIcons.UNKNOWN;
		}
		if (type == WorkingTreeStatusType.URL_MISMATCH) {
			return TreeStateIcons.URL_MISMATCH;
		}
		// Every other working-tree status has returned above. A null index status then counts as
		// unchanged.
		Assertions.assertTrue(type == WorkingTreeStatusType.UNCHANGED);
		if (indexType == null) {
			return TreeStateIcons.UNCHANGED;
		}
		if (indexType == IndexStatus.UNCHANGED) {
			return TreeStateIcons.UNCHANGED;
		}
		if (indexType == IndexStatus.ADDED) {
			return TreeStateIcons.ADDED;
		}
		if (indexType == IndexStatus.INTENT_TO_ADD) {
			return TreeStateIcons.INTENT_TO_ADD;
		}
		return TreeStateIcons.STAGED;
	}

	/*
	 * Wrapper methods
	 */

	@NotNull
	@Override
	protected String getText(@NotNull Object obj)
	{
		// Row objects must be WorkingTreeEntry instances; any other type fails the cast with
		// ClassCastException.
		return formatName((WorkingTreeEntry) obj);
	}

	@Nullable
	@Override
	public EventHandler getRowIcon(@NotNull Object obj)
	{
		return iconFor((WorkingTreeEntry) obj);
	}

	@Override
	public void renderCell(@NotNull Object value, int width, @NotNull Renderer writer)
	{
		appendText((WorkingTreeEntry) value, width, writer);
	}
}
