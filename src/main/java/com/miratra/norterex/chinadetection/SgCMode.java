package com.miratra.norterex.chinadetection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects from the local system settings whether the application runs in mainland China. Nothing
 * is sent anywhere. There is no grace period, so no days are left.
 */
public final class SgCMode {
	private static final Set<String> TIME_ZONES = new HashSet<>(Arrays.asList(
			"Asia/Shanghai", "Asia/Chongqing", "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC"));

	private SgCMode() {
	}

	@NotNull
	public static DetectionResult detect(@NotNull OsKind os) {
		final boolean regional = TIME_ZONES.contains(TimeZone.getDefault().getID());
		boolean china = isChinaLocale(System.getProperty("user.language"), System.getProperty("user.country"));
		// On Unix-like systems the locale of the session may differ from the one Java picked.
		if (!china && os != OsKind.windows) {
			china = isChinaLocaleName(System.getenv("LC_ALL")) || isChinaLocaleName(System.getenv("LANG"));
		}
		return new DetectionResult(china || regional, regional, 0, os);
	}

	private static boolean isChinaLocale(@Nullable String language, @Nullable String country) {
		return "zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(country);
	}

	/**
	 * Names like "zh_CN.UTF-8".
	 */
	private static boolean isChinaLocaleName(@Nullable String name) {
		if (name == null) {
			return false;
		}
		final String locale = name.split("[.@]", 2)[0];
		final String[] parts = locale.split("_", 2);
		return parts.length == 2 && isChinaLocale(parts[0], parts[1].toUpperCase(Locale.ROOT));
	}
}
