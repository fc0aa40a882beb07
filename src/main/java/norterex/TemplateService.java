package norterex;

/**
 * Application service that holds the general settings templates are filled from.
 */
public interface TemplateService {
}
