/*
 * Wraps an action so that a given runnable runs before the wrapped action is invoked. The label is
 * copied once, and the enabled state is copied whenever the wrapped action reports an Enabled
 * change.
 */
package norterex;

class RunnableAction extends ActionBase {
	private final ActionBase source;
	private final Runnable action;

	public RunnableAction(final ActionBase source, final Runnable action) {
		this.source = source;
		this.action = action;

		setText(source.getText());

		source.addPropertyListener((PropertyListener) propertyname -> {
            if ("Enabled".equals(propertyname)) {
                setEnabled(source.isEnabled());
            }
        });
	}

	@Override
	protected void performAction() {
		action.run();
		source.invoke();
	}
}
