package norterex;

/**
 * Is shown the attributes that apply to a path, the most specific first.
 */
public interface AttributeVisitor {

    /**
     * @return whether to go on with the next attribute
     */
    boolean visit(Attribute attribute);
}
