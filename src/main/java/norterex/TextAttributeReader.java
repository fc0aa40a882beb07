/*
 * Collects conversion-related attributes: filter keeps a value's text but is null for SET, UNSET
 * or null, and ident is true only when SET. Both text and eol set convert: UNSET gives FALSE, auto
 * gives AUTO, and any other non-null value gives TRUE.
 */
package norterex;

class TextAttributeReader implements AttributeVisitor {

	private TriState convert;
	private String filter;
	private boolean ident;


	protected TriState getConvert() {
		return convert;
	}

	protected String getFilter() {
		return filter;
	}

	protected boolean isIdent() {
		return ident;
	}

	@Override
	public boolean visit(Attribute attribute) {
		String name = attribute.getName();
		if ("filter".equals(name)) { // NON-NLS
			AttributeValue value1 = attribute.getValue();
			filter = value1 == null || value1 == AttributeValue.SET || value1 == AttributeValue.UNSET
					? null
					: value1.getText();
		}
		else if ("ident".equals(name)) {  // NON-NLS
			ident = attribute.getValue() == AttributeValue.SET;
		}

		// A later text or eol attribute overrides convert, so an eol of lf turns conversion on
		// even without text.
		if (!"text".equals(name) && !"eol".equals(name)) {  // NON-NLS
			return true;
		}

		AttributeValue value = attribute.getValue();
		if (value == AttributeValue.UNSET) {
			convert = TriState.FALSE;
		}
		else if (value != null) {
			if ("auto".equals(value.getText())) {  // NON-NLS
				convert = TriState.AUTO;
			}
			else {
				convert = TriState.TRUE;
			}
		}

		// Returns false only for eol; text, filter, ident and all other names return true.
		return "eol".equals(name);
	}
}
