package norterex;

/**
 * What a Resolver hands out for an owner component; it loads the configuration of files, which
 * may need the owner to ask the user.
 */
public interface DialogHandle extends ConfigLoader {
}
