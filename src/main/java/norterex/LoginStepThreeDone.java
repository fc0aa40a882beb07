package norterex;

/**
 * Final step of the token-then-certificate path; runs onDone.
 */
class LoginStepThreeDone extends AbstractTask {
  LoginStepThreeDone(LoginStepThree parent) {
    this.parent = parent;
  }

  @Override
  public void execute() {
    super.execute();

    parent.parent.parent.parent.onDone.run();
  }

  final LoginStepThree parent;
}
