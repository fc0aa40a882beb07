/*
 * Hook that rewrites an external's URL mapping, by path, before cloning.
 */
package norterex;

public interface SvnSubmoduleUrlMapper {

    SvnSubmoduleUrlMapper IDENTITY = new IdentitySubmoduleUrlMapper();

    SvnUrlMapping mapUrl(String path, SvnUrlMapping urlAndBranch);
}
