/*
 * Holds a currency's name and a hard-currency flag, fixed at construction;
 * DefaultEventParams.toJson writes them as name and hard_currency.
 */
package jp.co.weltalin.android.mobileinsight;

public class MICurrency {

    private final String name;
    private final boolean hardCurrency;

    public MICurrency(String name, boolean hardCurrency) {
        this.name = name;
        this.hardCurrency = hardCurrency;
    }

    public String getName() {
        return name;
    }

    public boolean isHardCurrency() {
        return hardCurrency;
    }

}
