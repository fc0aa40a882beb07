/*
 * Tracks the eol attribute across visits: UNSET clears it, a null value leaves the earlier one,
 * and any other value stores its text. visit returns false only for eol.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class EolAttributeReader implements AttributeVisitor {

	private String eolValue;

	@Nullable
	protected String getEol() {
		return eolValue;
	}

	@Override
	public boolean visit(Attribute attribute) {
		if (!"eol".equals(attribute.getName())) {
			return true;
		}

		AttributeValue value = attribute.getValue();
		if (value == AttributeValue.UNSET) {
			eolValue = null;
		}
		else if (value != null) {
			eolValue = value.getText();
		}
		return false;
	}
}
