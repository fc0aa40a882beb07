package norterex;

/**
 * Forwards an update drive to an editor and replays the known changed paths (deletions, branch
 * copies) when the drive reaches them.
 */
public class ChangedPathSetEditor extends EditorDelegate {

    public ChangedPathSetEditor(SvnEditor editor) {
        super(editor);
    }
}
