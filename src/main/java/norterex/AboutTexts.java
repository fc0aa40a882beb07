/*
 * Builds the About action and menu texts around the label returned by RepositoryLabels.getLabelB.
 */
package norterex;

public final class AboutTexts {

  public static String getAboutTitle() {
    return "About " + RepositoryLabels.getLabelB();
  }

  public static String getAboutDescription() {
    return "Shows information about " + RepositoryLabels.getLabelB() + ".";
  }

  public static String getAboutMenuTitle() {
    return "About " + RepositoryLabels.getLabelB();
  }
}
