/*
 * Filter rule that rejects tags whenever its gate is not permitted and otherwise defers to the
 * delegate; the prefix and include flag go to RefFilterRule.
 */
package norterex;

class RefFilterSpec extends RefFilterRule {
    final NameFilter delegate;
    final RefTreeHandler gate;

    RefFilterSpec(RefTreeHandler gate, String prefix, boolean include, NameFilter delegate) {
        super(prefix, include);
        this.gate = gate;
        this.delegate = delegate;
    }

    @Override
    public boolean accepts(String name, boolean isTag) {
        if (isTag && !gate.isPermitted()) {
            return false;
        } else {
            return delegate.matchesName(name);
        }
    }
}
