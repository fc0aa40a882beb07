/*
 * Resets the owning panel's filter via its controller, passing false where RevealAction passes
 * true.
 */
package norterex;

class ResetAction extends ActionBase {

  final LogFilterPanel owner;

  ResetAction(LogFilterPanel owner, String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.controller.reset(false);
  }
}
