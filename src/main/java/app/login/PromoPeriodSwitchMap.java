/*
 * Holds a table from promo Period ordinals to small case numbers, filled once when the class
 * loads: MONTH maps to 1, YEAR to 2, THREE_MONTHS to 3 and WEEK to 4.
 */
package app.login;

import com.zenvivex.mirelia.infrastructure.models.PromoSubscription;

public abstract class PromoPeriodSwitchMap {
	public static final int[] $SwitchMap$com$zenvivex$mirelia$infrastructure$models$PromoSubscription$DisplayConfig$Period;

	static {
		// Sized to all Period constants, so any constant without an entry maps to 0; each store is
		// wrapped so that a constant missing at run time leaves its slot at 0 rather than failing
		// class loading.
		int[] switchMap = new int[PromoSubscription.DisplayConfig.Period.values().length];
		try {
			switchMap[PromoSubscription.DisplayConfig.Period.MONTH.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			switchMap[PromoSubscription.DisplayConfig.Period.YEAR.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			switchMap[PromoSubscription.DisplayConfig.Period.THREE_MONTHS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			switchMap[PromoSubscription.DisplayConfig.Period.WEEK.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$zenvivex$mirelia$infrastructure$models$PromoSubscription$DisplayConfig$Period = switchMap;
	}
}
