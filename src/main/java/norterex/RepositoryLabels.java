/*
 * Holds application-wide string labels in static fields: setLabels fills labels A to F once, while
 * label G may be set repeatedly and reads as null until then. The named getters are aliases, with
 * getProductName and get returning B, getApplicationName, getAppName and getDefaultLabel returning
 * A, and getUserId returning G. Getters read the fields directly, so A to F must be set before any
 * of them is read.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Globally stored labels, each of which may be set only once.
 */
public class RepositoryLabels  {
	private static String labelA;
	private static String labelB;
	private static String labelC;
	private static String labelD;
	private static String labelE;
	private static String labelF;
	private static String labelG;

	@NotNull
	public static String getLabelB() {
		return labelB;
	}

	@NotNull
	public static String getLabelA() {
		return labelA;
	}

	@NotNull
	public static String getLabelC() {
		final String result = labelC;

		return result;
	}

	@NotNull
	public static String getLabelD() {
		return labelD;
	}

	@NotNull
	public static String getLabelE() {
		return labelE;
	}

	@NotNull
	public static String getLabelF() {
		return labelF;
	}

	/**
	 * Sets labels A to F. Each of them must not have been set before.
	 */
	public static void setLabels(@NotNull final String labelA, @NotNull final String labelB,
			@NotNull final String labelC, @NotNull final String labelD, @NotNull final String labelE,
			@NotNull final String labelF) {
		// A second call fails these checks, so labels A to F are written only once; G is not
		// checked.
		Assertions.assertTrue(RepositoryLabels.labelA == null);
		Assertions.assertTrue(RepositoryLabels.labelB == null);
		Assertions.assertTrue(RepositoryLabels.labelC == null);
		Assertions.assertTrue(RepositoryLabels.labelD == null);
		Assertions.assertTrue(RepositoryLabels.labelE == null);
		Assertions.assertTrue(RepositoryLabels.labelF == null);

		RepositoryLabels.labelA = labelA;
		RepositoryLabels.labelB = labelB;
		RepositoryLabels.labelC = labelC;
		RepositoryLabels.labelD = labelD;
		RepositoryLabels.labelE = labelE;
		RepositoryLabels.labelF = labelF;
	}

	@Nullable
	public static String getLabelG() {
		return labelG;
	}

	/**
	 * No null check or set-once check here, so later calls replace the previous value.
	 */
	public static void setLabelG(@NotNull final String labelG) {
		RepositoryLabels.labelG = labelG;
	}

	/**
	 * The product name, label B.
	 */
	@NotNull
	public static String getProductName() {
		return getLabelB();
	}

	@NotNull
	public static String get() {
		return getLabelB();
	}

	/**
	 * The application name, label A.
	 */
	@NotNull
	public static String getApplicationName() {
		return getLabelA();
	}

	@NotNull
	public static String getAppName() {
		return getLabelA();
	}

	@NotNull
	public static String getDefaultLabel() {
		return getLabelA();
	}

	/**
	 * The user's e-mail address, label G, or null while unknown.
	 */
	@Nullable
	public static String getUserId() {
		return getLabelG();
	}
}
