package com.miratra.norterex.chinadetection;

import org.jetbrains.annotations.NotNull;

/**
 * Outcome of the region detection.
 */
public final class DetectionResult {
	private final boolean china;
	private final boolean regional;
	private final int daysLeft;
	@NotNull
	private final OsKind os;

	/**
	 * @param china    whether the system's language or region settings point to mainland China
	 * @param regional whether the system's time zone is a mainland China time zone
	 * @param daysLeft days of the grace period that remain
	 */
	public DetectionResult(boolean china, boolean regional, int daysLeft, @NotNull OsKind os) {
		this.china = china;
		this.regional = regional;
		this.daysLeft = daysLeft;
		this.os = os;
	}

	public boolean isChina() {
		return china;
	}

	public boolean isRegional() {
		return regional;
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	@NotNull
	public OsKind getOs() {
		return os;
	}

	@Override
	public String toString() {
		return "DetectionResult[china=" + china + ", regional=" + regional + ", daysLeft=" + daysLeft + ", os=" + os + "]";
	}
}
