/*
 * Calls the controller's reset with true; the panel enables this button only while the graph has a
 * selection.
 */
package norterex;

class RevealAction extends ActionBase {

  final LogFilterPanel owner;

  RevealAction(LogFilterPanel owner, String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.controller.reset(true);
  }
}
