package norterex;

/**
 * What a hosting provider's pull request source is loaded for; handed on to the provider when the
 * load is done.
 */
public interface LoadContext {
}
