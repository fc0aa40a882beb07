/*
 * Supplies the name and relative-path columns of a file table of LogFile items. A cell's text
 * comes from resolving the item's path for the column's own mode and the displayed path filter.
 * Sorting and drawing both use that text, so the row order matches what is shown. The image is a
 * status icon, chosen either from working-tree index state or from a change type, plus an optional
 * diff marker built from the context's diff lines. Working-tree entries also get lock details.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class Builder extends TableColumn<LogFile> {

    private final LogContext context;

    final int scale;

    private final Labels options;

    /**
     * True for the relative-path column, which shows the native path with its directory part
     * styled apart; false shows only the name.
     */
    private final boolean relativePath;

    private final Toolkit formatter;

    /**
     * Fixed at construction and used instead of the options' current selection mode when this
     * column resolves paths and picks icons.
     */
    private final Kind mode;

    /**
     * Uses the selection mode the options hold now, unlike column instances, which use their own
     * fixed mode.
     */
    public static RepoPath resolveItem( @NotNull LogFile file, @NotNull Labels options ) {
        return resolveItemForMode( file, options, options.getSelectionMode() );
    }

    /**
     * Only a WorkingTreeEntry in index mode uses its index path; every other item uses its full path.
     */
    private static RepoPath resolveItemForMode( @NotNull LogFile file, @NotNull Labels options, Kind model ) {
        RepoPath fullPath = file instanceof WorkingTreeEntry
            ? model == Kind.index ? ((WorkingTreeEntry)file).getVcsPath() : file.getFullPath()
            : file.getFullPath();
        // Prefer the path relative to the displayed path filter, if there is one.
        RepoPath relativePath = fullPath.relativize( options.getDisplayedPathFilter() );
        return relativePath != null ? relativePath : fullPath;
    }

    /**
     * The extension of the file's name: the text after its last dot, empty when the name has none
     * or starts with its only dot.
     */
    @NotNull
    public static String getExtension( @NotNull LogFile file, @NotNull Labels options ) {
        String name = resolveItem( file, options ).getName();
        int dotIndex = name.lastIndexOf( '.' );
        // For example, "a.tar.gz" gives dotIndex 5 and so "gz", ".gitignore" gives 0 and an empty
        // string, and "x." gives 1 and an empty string.
        return dotIndex > 0 ? name.substring( dotIndex + 1 ) : "";
    }

    public static TableColumn<LogFile> createNameColumn( Kind mode, @NotNull LogContext context, int scale, @NotNull Labels options ) {
        return new Builder( "Name", mode, context, scale, options, false );
    }

    public static TableColumn<LogFile> createRelativePathColumn( Kind mode, @NotNull LogContext context, int scale, @NotNull Labels options ) {
        return new Builder( "Relative Path", mode, context, scale, options, true );
    }

    /**
     * Private so columns come only from the two factories, which set the header title and the
     * relativePath flag together; the formatter is read from the options once, here.
     */
    private Builder( String name, Kind mode, @NotNull LogContext context, int scale, @NotNull Labels options, boolean relativePath ) {
        super( name );
        this.context = context;
        this.scale = scale;
        this.options = options;
        this.relativePath = relativePath;
        this.formatter = options.getToolkit();
        this.mode = mode;
        setTruncator( TextTruncator.PATH );
    }

    @Override
    public int compare( @NotNull LogFile item1, @NotNull LogFile item2, boolean ascending ) {
        // Compares the displayed text, so the relative-path column sorts by native path and the
        // name column by bare name.
        return Comparators.applyOrder( Comparators.compare( getDisplayText( item1 ), getDisplayText( item2 ) ), ascending );
    }

    @Override
    protected void fillCell( @NotNull LogFile item, @NotNull Renderer content ) {
        String text = getDisplayText( item );
        // For "src/main/App.java" the last slash is at 8, so "src/main/" goes in the info color
        // and "App.java" in the default style; a slash at index 0, or none, leaves the text whole.
        if( relativePath ) {
            int slashIndex = text.lastIndexOf( '/' );
            if( slashIndex > 0 ) {
                content.appendStyled( text.substring( 0, slashIndex + 1 ), ThemeColors.info );
                text = text.substring( slashIndex + 1 );
            }
        }
        content.append( text );
    }

    @Override
    public EventHandler getImage( @NotNull LogFile item ) {
        IconSource style = getIconFor( item );
        EventHandler icon = style.getIcon();
        // Only ChangedFileDetails and FilteredCommitDetails items look up diff lines, at a
        // mixed-kind location for both sides; other items get an empty list and no marker.
        List<DiffLine> diffInfo = item instanceof ChangedFileDetails || item instanceof FilteredCommitDetails
                                  ? context.getDiffLines( DiffLocation.fromFile( item, Kind.mixed, null ), DiffSide.BOTH )
                                  : Collections.<DiffLine>emptyList();
        boolean diffAvailable = false;
        boolean diffActive = false;
        // The marker appears when any diff line exists and is active if at least one line is
        // active; the loop checks every line.
        if( !diffInfo.isEmpty() ) {
            diffAvailable = true;
            for( DiffLine line : diffInfo ) {
                diffActive |= line.isActive();
            }
        }
        int iconWidth = icon.getWidth();
        // At least 16 pixels times scale, e.g. 32 at scale 2 with a 24-pixel icon, or the icon
        // height when that is taller; it becomes the renderer's fixed height.
        int rowHeight = Math.max( 16 * scale, icon.getHeight() );
        return new DecoratedCellRenderer( this, rowHeight, icon, diffAvailable, iconWidth, diffActive );
    }

    @Override
    public void renderDetails( @NotNull LogFile item, int style, @NotNull Renderer renderer ) {
        // Only WorkingTreeEntry items get lock details; other items add nothing.
        if( item instanceof WorkingTreeEntry ) {
            WorkingTreeEntry commit = (WorkingTreeEntry)item;
            FileNameColumn.appendLockInfo( commit.getEntryStatus(), commit.getFlags(), commit.getLockState(), commit.getRenameInfo(), renderer, formatter );
        }
    }

    private String getDisplayText( LogFile item ) {
        RepoPath fullPath = resolveItemForMode( item, options, mode );
        return relativePath ? fullPath.getNativePath() : fullPath.getName();
    }

    private IconSource getIconFor( LogFile item ) {
        if( item instanceof WorkingTreeEntry ) {
            WorkingTreeEntry logCommit = (WorkingTreeEntry)item;
            // In index mode every WorkingTreeEntry is shown as an index entry, whatever its own status
            // type.
            IndexStatusType indexType = mode == Kind.index ? IndexStatusType.AS_INDEX : logCommit.getIndexStatusType();
            IndexStatus indexStatus = logCommit.getIndexStatus();
            // Only wt mode passes the index status through normalize before the style is chosen.
            if( mode == Kind.wt ) {
                indexStatus = FileNameColumn.normalize( indexStatus );
            }
            return FileNameColumn.styleFor( indexStatus,
                                                indexType,
                                                logCommit.getWorkingTreeStatus(),
                                                logCommit.getLockState(),
                                                logCommit.getRenameInfo() );
        } else {
            // Every item that is not a WorkingTreeEntry is cast to ChangedFile, so any other type fails
            // the cast.
            ChangedFile changeInfo = (ChangedFile)item;
            StatusKind type = changeInfo.getChangeType();
            ShaObjectId objectId = changeInfo.getObjectId();
            boolean inWorkTree = objectId == ShaObjectId.WORKING_TREE;
            if( type == StatusKind.NOT_TRACKED ) {
                return inWorkTree ? WorkTreeIcons.UNTRACKED : CommitIcons.UNTRACKED;
            } else if( type == StatusKind.MODIFIED ) {
                return inWorkTree ? WorkTreeIcons.MODIFIED : CommitIcons.MODIFIED;
            } else if( type == StatusKind.ADDED ) {
                return inWorkTree ? WorkTreeIcons.ADDED : CommitIcons.ADDED;
            } else if( type == StatusKind.DELETED ) {
                return inWorkTree ? WorkTreeIcons.DELETED : CommitIcons.DELETED;
            } else if( type == StatusKind.RENAMED ) {
                // Renamed, rewritten, copied and mode-changed items share the generic CHANGED icon
                // in the working tree but keep distinct commit icons.
                return inWorkTree ? WorkTreeIcons.CHANGED : CommitIcons.RENAMED;
            } else if( type == StatusKind.REWRITTEN ) {
                return inWorkTree ? WorkTreeIcons.CHANGED : CommitIcons.REWRITTEN;
            } else if( type == StatusKind.COPIED ) {
                return inWorkTree ? WorkTreeIcons.CHANGED : CommitIcons.COPIED;
            } else if( type == StatusKind.MODE_CHANGED ) {
                return inWorkTree ? WorkTreeIcons.CHANGED : CommitIcons.MODE_CHANGED;
            }
            // Any change type not matched above, null included, ends here with its text in a
            // WrappedException.
            throw new WrappedException( String.valueOf( type ) );
        }
    }
}
