package norterex;

/**
 * Shows its controls while the condition holds.
 */
abstract class ReadOnlyCondition extends VisibilityToggle {

    protected abstract boolean isReadOnly();

    @Override
    protected boolean isShown() {
        return isReadOnly();
    }
}
