/*
 * Marker interface adding nothing beyond NodeMarker; GraphRowNode implements it.
 */
package norterex;

public interface NodeTrait extends NodeMarker {
}
