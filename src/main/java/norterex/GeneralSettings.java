package norterex;

/**
 * General application settings.
 */
public interface GeneralSettings extends TemplateService {
    /** Whether crash reports are sent. */
    boolean isBugtracesEnabled();
}
