package norterex;

/**
 * When to ask the user before initializing submodules.
 */
public enum PromptPolicy {
    always
}
