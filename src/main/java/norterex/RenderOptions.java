package norterex;

/**
 * How the texts of a hosting provider's pull requests and comments are rendered, e.g. which
 * references become links; passed through to the renderers.
 */
public interface RenderOptions {
}
