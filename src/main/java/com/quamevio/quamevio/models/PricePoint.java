/*
 * Maps a cohort level to a monthly and a yearly price through fromCohort, the only way to build
 * one. The store SKUs and the button labels are then derived from that level and those two prices.
 */
package com.quamevio.quamevio.models;

/**
 * The subscription products offered at one price level, with the labels of their buttons.
 */
public class PricePoint {

    private final int level;
    private final String monthlyPrice;
    private final String yearlyPrice;

    private PricePoint(int level, String monthlyPrice, String yearlyPrice) {
        this.level = level;
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
    }

    /**
     * Levels without prices of their own sell at the standard 7.99 / 79.99.
     */
    public static PricePoint fromCohort(int level) {
        // Levels 14 and 35 share one price pair. For example, fromCohort(36) gives the buttons
        // "$3.99 / month" and "$29.99 / year".
        switch (level) {
            case 14:
            case 35:
                return new PricePoint(level, "4.99", "35.99");
            case 36:
                return new PricePoint(level, "3.99", "29.99");
            case 37:
                return new PricePoint(level, "2.99", "24.99");
            case 38:
                return new PricePoint(level, "1.99", "19.99");
            case 56:
                return new PricePoint(level, "9.99", "99.99");
            default:
                // Any level not listed, including 0 or a negative one, ends up here but keeps its
                // own number in the SKUs, for example rockstar_monthly_5.
                return new PricePoint(level, "7.99", "79.99");
        }
    }

    /**
     * The SKU comes from the level alone, not the price, so levels 14 and 35 give different SKUs
     * at equal prices.
     */
    public String getMonthlySku() {
        return "rockstar_monthly_" + level;
    }

    public String getYearlySku() {
        return "rockstar_yearly_" + level;
    }

    public String getMonthlyTrialSku() {
        return "rockstar_monthly_trial_" + level;
    }

    public String getYearlyTrialSku() {
        return "rockstar_yearly_trial_" + level;
    }

    public CharSequence getMonthlyButtonString() {
        return "$" + monthlyPrice + " / month";
    }

    public CharSequence getYearlyButtonString() {
        return "$" + yearlyPrice + " / year";
    }
}
