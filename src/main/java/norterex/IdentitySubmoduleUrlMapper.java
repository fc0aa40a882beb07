/*
 * Submodule URL mapper that returns the given mapping unchanged and ignores the path.
 */
package norterex;

class IdentitySubmoduleUrlMapper implements SvnSubmoduleUrlMapper {

    @Override
    public SvnUrlMapping mapUrl(String path, SvnUrlMapping urlAndBranch) {
        return urlAndBranch;
    }
}
