/*
 * Lockable is true only when the lockable attribute is SET; any other value, including null, makes
 * it false.
 */
package norterex;

class LockableAttributeReader implements AttributeVisitor {

	private boolean lockable;

	protected boolean isLockable() {
		return lockable;
	}

	@Override
	public boolean visit(Attribute attribute) {
		if (!"lockable".equals(attribute.getName())) {
			return true;
		}

		lockable = attribute.getValue() == AttributeValue.SET;
		return false;
	}
}
