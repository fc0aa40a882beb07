package norterex;

/**
 * Blob a tree entry listener supplies for an entry in place of the walked one.
 */
public interface BlobHandle {
}
