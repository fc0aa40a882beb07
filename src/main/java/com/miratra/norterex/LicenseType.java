package com.miratra.norterex;

/**
 * Kind of license a reminder is shown for.
 */
enum LicenseType {
	noncommercial,
	evaluation
}
