package norterex;

/**
 * Starts off; executing clears the resource manager.
 */
class ActionStateTask extends ActionBase {
	final ApplicationContext context;

	ActionStateTask(ApplicationContext context) {
		this.context = context;
		setCache(context.getResourceManager().getCache());
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		context.getResourceManager().clear();
	}
}
