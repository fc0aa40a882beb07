/*
 * Lets a license report whether it is a professional edition.
 */
package norterex;

public interface ProfessionalLicenseInfo {
	boolean isProfessional();
}
