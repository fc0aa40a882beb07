package norterex;

/**
 * Finishes the certificate-only branch after the save.
 */
class LoginStepOneDone extends AbstractTask {
  LoginStepOneDone(LoginStepOne parent) {
    this.parent = parent;
  }

  @Override
  public void execute() {
    super.execute();
    parent.parent.onDone.run();
  }

  final LoginStepOne parent;
}
