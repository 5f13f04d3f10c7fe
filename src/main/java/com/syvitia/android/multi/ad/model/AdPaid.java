/*
 * Revenue record for one paid ad event. The constructor fixes amount, currency, precision kind,
 * network and ad type; amount, currency, precision and the controller ad type can still be changed
 * afterwards. getBigDecimalPaid_value turns the stored double into a BigDecimal scaled down by
 * 1000, and getShowRevenue rounds that figure to a caller-chosen number of decimals, falling back
 * to 0 on error.
 */
package com.syvitia.android.multi.ad.model;

import com.syvitia.android.multi.admanager.log.AdLog;

import java.math.BigDecimal;

//实际收益
public class AdPaid {

    public static final int PRECISION_TYPE_UNKNOWN = 0;//未知
    public static final int PRECISION_TYPE_EXACT = 1;
    public static final int PRECISION_TYPE_ESTIMATED = 2;
    public static final int PRECISION_TYPE_MANUAL = 3;//手动（自定义）

    /**
     * 收入
     */
    private double paid_value;
    /**
     * 货币类型
     */
    private String currency;

    /**
     * 准确性描述 {@link AdPaid#PRECISION_TYPE_UNKNOWN}, {@link AdPaid#PRECISION_TYPE_EXACT},  {@link AdPaid#PRECISION_TYPE_ESTIMATED},  {@link AdPaid#PRECISION_TYPE_MANUAL}
     */
    private int precision = PRECISION_TYPE_UNKNOWN;

    /**
     * 广告公司
     */
    private String ad_network = "";

    /**
     * Controller 中 广告类型
     */
    private int controllerDataAdType;

    /**
     * 广告类型
     */

    private int ad_type;

    /**
     * controllerDataAdType is not set here and stays 0 until setControllerDataAdType is called.
     */
    public AdPaid(double paid_value, String currency, int precision, String ad_network, int ad_type) {
        this.paid_value = paid_value;
        this.currency = currency;
        this.precision = precision;
        this.ad_network = ad_network;
        this.ad_type = ad_type;
    }

    public String getAd_network() {
        return ad_network;
    }

    public int getAd_type() {
        return ad_type;
    }

    /**
     * 展示金额 即 paid_value / 1000，保留9位小数
     */
    public BigDecimal getBigDecimalPaid_value() {
        // The double is converted exactly, then divided with scale 9 and rounding mode 4, which is
        // ROUND_HALF_UP; for example 1234.5 gives 1.234500000 and 0.0015 gives 0.000001500.
        return new BigDecimal(getPaid_value()).divide(new BigDecimal(1000),9,4);
    }

    public int getControllerDataAdType() {
        return controllerDataAdType;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPaid_value() {
        return paid_value;
    }

    public int getPrecision() {
        return precision;
    }

    /**
     * 获取收益值
     */
    public double getShowRevenue(int scale) {
        try {
            // Example with scale 2: paid_value 1234.5 gives 1.2345, rounded half up to 1.23; a NaN
            // or infinite paid_value makes the BigDecimal constructor throw, which lands in the
            // catch and returns 0.
            BigDecimal bigDecimal = getBigDecimalPaid_value();
            double rawRevenue = bigDecimal
                    .setScale(scale,BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            return rawRevenue;

        } catch (Exception e) {
            AdLog.b("taiji Instance getRevenue Error: " + e.getMessage());
        }
        return 0;
    }

    public void setControllerDataAdType(int controllerDataAdType) {
        this.controllerDataAdType = controllerDataAdType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPaid_value(double paid_value) {
        this.paid_value = paid_value;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public String toString() {
        // Only amount, currency and precision are printed; the network and both ad type fields are
        // left out.
        return "AdPaid{" +
                "paid_value=" + paid_value +
                ", currency='" + currency + '\'' +
                ", precision=" + precision +
                '}';
    }

    /**
     * Stores the long widened to double, so values above 2^53 lose their low digits.
     */
    public void setPaid_value(long paid_value) {
        this.paid_value = paid_value;
    }
}
