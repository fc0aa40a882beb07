/*
 * Supplies the fixed title text for SVN authentication.
 */
package norterex;

final class SvnTexts {
    public static String getSvnAuthTitle() {
        return "SVN Authentication";
    }
}
