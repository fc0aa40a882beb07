/*
 * Button action asking the owning panel's filter model to run the search again thoroughly.
 */
package norterex;

class RerunThoroughlyAction extends ActionBase {

  final LogFilterPanel owner;

  RerunThoroughlyAction(LogFilterPanel owner, String text) {
    super(text);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.filterModel.rerunThoroughly();
  }
}
