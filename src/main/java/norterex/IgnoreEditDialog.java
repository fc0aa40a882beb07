/*
 * Sheet dialog that shows the repository's ignore directories as a tree and lets the user pick one
 * ignore file to edit. createContent builds the tree with its renderer, menu and selection
 * listener, then picks an initial selection. Each selection change stores the node's path, and the
 * Edit open task reads it through getSelectedPath.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.common.io.FileRevealer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class IgnoreEditDialog extends AbstractDialog {
  private final IgnoreNode rootNode;
  final FileRevealer revealer;

  private TreeWidget tree;
  private Path selectedPath;

  public IgnoreEditDialog(@NotNull IgnoreNode rootNode, @Nullable RepoPath ignoredPath, FileRevealer revealer, @NotNull UiContext context, @NotNull DialogParent parent) {
    // The second sentence of the description is added only when an ignored path was given;
    // otherwise only the first sentence is shown.
    super(
      SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
      "sgIgnoreEdit",
      "Edit Git ignore file",
      "Select the Git ignore file to edit. " + (ignoredPath != null
        ? "Ignore files matching (i.e. ignoring) " + ignoredPath.getName() + " are highlighted."
        : ""),
      parent);

    this.rootNode = rootNode;
    this.revealer = revealer;

    setImage(Icons.get());
    getAffirmButton().setLabel("Edit");

    configure("git.ignore.reveal", 600, 400, context);
  }

  @Override
  protected void onSelectionChanged() {
    IgnoreNode node = (IgnoreNode)tree.getSelected();
    // A null selection returns early, so selectedPath keeps the last chosen path and the base
    // handler is not told.
    if (node == null) {
      return;
    }

    selectedPath = node.getPath();

    super.onSelectionChanged();
  }

  @Override
  protected void createButtons(@NotNull ButtonBar buttonBar) {
    final Button editButton = buttonBar.add(getAffirmButton(), ButtonKind.AFFIRMATION);
    buttonBar.add(getCancelButton(), ButtonKind.CANCEL);

    setDefaultButton(editButton);
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    final Composite content = Widgets.createComposite(parent);

    final EventHandler selectionHandler = TreeIcons.getInstance().get(0, IdSequence.ID_2);
    tree = TreeWidget.create(content, true, new Point(200, 200), new IgnoreTreeHandler(this, selectionHandler));
    tree.setRoot(rootNode);

    // collectNodes gathers every node that has an ignore file, in depth-first pre-order starting
    // with the root.
    List<IgnoreNode> unlinked = collectNodes(rootNode, new ArrayList<>());
    for (IgnoreNode child : unlinked) {
      IgnoreNode parent1 = child.getParent();
      // Only the root has no parent, so it is the only node that can skip this call.
      if (parent1 != null) {
        tree.add(parent1, true);
      }
    }

    // While nothing is selected the dialog shows an error message; a selection clears it. The
    // selected file is the one Edit opens.
    tree.setSelectionListener(() -> {
      onSelectionChanged();
      String error = tree.getSelected() == null
        ? "Please select a Git ignore file."
        : null;
      setMessage(error);
    });

    final TreeSelection selection = new TreeSelection(tree);
    final ToolAction copyAction = new CopyPathAction(this, "Copy Path", selection, content);
    // Reveal is built only when the revealer reports it is available; IgnoreMenuFiller then skips
    // the null action.
    final ToolAction revealAction = revealer.isAvailable()
      ? new RevealFileAction(this, "Reveal", selection)
      : null;

    tree.setMenuFiller(new IgnoreMenuFiller(this, revealAction, copyAction));

    // The initial selection is the first collected node, or failing that the first LOCAL node, or
    // else the root. Example: a root without an ignore file whose child "a" has one selects "a".
    if (unlinked.size() >= 1) {
      tree.select(unlinked.get(0));
    } else {
      IgnoreNode local = findLocalNode(rootNode);
      if (local != null) {
        tree.select(local);
      } else {
        tree.select(rootNode);
      }
    }

    final GridBuilder layout = GridBuilder.create(content);
    layout.setMargins();
    layout.setExpand();
    layout.place(tree.getControl(), 0, 0);

    return content;
  }

  @NotNull
  public Path getSelectedPath() {
    return selectedPath;
  }

  /**
   * Walks every branch depth-first and returns the first LOCAL node, or null when none is LOCAL.
   */
  private IgnoreNode findLocalNode(@NotNull IgnoreNode root) {
    if (root.getLocation() == TreeLocation.LOCAL) {
      return root;
    }
    for (IgnoreNode c : root.getChildren()) {
      IgnoreNode found = findLocalNode(c);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Pre-order walk that appends each node with an ignore file to node2 and returns that same list.
   */
  @NotNull
  private List collectNodes(@NotNull IgnoreNode node, @NotNull List node2){
    if (node.getIgnoreFile() != null) {
      node2.add(node);
    }

    for (IgnoreNode child : node.getChildren()) {
      collectNodes(child, node2);
    }

    return node2;
  }
}
