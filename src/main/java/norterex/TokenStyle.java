/*
 * Fixed set of named token styles, each added to a registry as it is built. ALL is a read-only
 * view of that registry and lists the 14 constants in declaration order. Settings code uses each
 * style's name to build its colour key.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TokenStyle {
	/**
	 * REGISTRY must be declared before the constants: static fields initialize in textual order,
	 * and each constructor adds to it.
	 */
	private static final List REGISTRY = new ArrayList();
	public static final List ALL = Collections.unmodifiableList(REGISTRY);

	public static final TokenStyle ANNOTATION = new TokenStyle("annotation");
	public static final TokenStyle ATTRIB_NAME = new TokenStyle("attrib-name");
	public static final TokenStyle ATTRIB_VALUE = new TokenStyle("attrib-value");
	public static final TokenStyle COMMENT = new TokenStyle("comment");
	public static final TokenStyle PRAGMA = new TokenStyle("pragma");
	public static final TokenStyle INVALID = new TokenStyle("invalid");
	public static final TokenStyle KEYWORD = new TokenStyle("keyword");
	public static final TokenStyle LITERAL = new TokenStyle("literal");
	public static final TokenStyle PLAIN_TEXT = new TokenStyle("plain-text");
	public static final TokenStyle PUNCTUATION = new TokenStyle("punctuation");
	public static final TokenStyle IDENTIFIER = new TokenStyle("identifier");
	public static final TokenStyle STRING = new TokenStyle("string");
	public static final TokenStyle TAG = new TokenStyle("tag");
	public static final TokenStyle TYPE = new TokenStyle("type");
	
	private final String name;

	private TokenStyle(String name) {
		this.name = name;
		// The constructor is private, so only the constants above are ever registered.
		REGISTRY.add(this);
	}
	
	@Override public String toString() {
		return name;
	}
	
	@NotNull public String getName() {
		return name;
	}
}
