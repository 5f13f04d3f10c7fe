/*
 * Immutable purchase parameters built through Builder. build requires a product id unless
 * resumePurchase is 1, and an "inapp" purchase always needs one. Equality rests on hashCode, which
 * is built from payType, companyId, resumePurchase and, except when resuming, productId. PayCall
 * reads companyId to choose the payment client.
 */
package com.syvitia.paysdk.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayParam {
    private final String payType;
    private final String companyId;
    private final String productId;
    private final List<String> productIds;

    /**
     * The value 1 marks a restore purchase; build and hashCode treat only the value 1 specially.
     */
    private final int resumePurchase;

    private final IResumeStrategy resumeStrategy;

    public String getCompanyId() {
        return companyId;
    }

    public String getPayType() {
        return payType;
    }

    public String getProductId() {
        return productId;
    }

    public int getResumePurchase() {
        return resumePurchase;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof PayParam) {
            PayParam model = (PayParam) obj;
            // Equal hash codes count as equal params. For example, two restore requests with the
            // same payType and company compare equal whatever their product ids are.
            if (model.hashCode() == hashCode()) {
                return true;
            }
        }
        // Object.equals compares identity, which was already ruled out above, so this returns
        // false.
        return super.equals(obj);
    }

    public IResumeStrategy getResumeStrategy() {
        return resumeStrategy;
    }

    public static class Builder {

        private String payType;
        private String companyId;
        private String productId;
        private int resumePurchase;
        private IResumeStrategy resumeStrategy;

        private final ArrayList<String> productIds;

        public Builder() {
            // The defaults are type "subs", resumePurchase 0 and an empty product id list, while
            // companyId stays null until it is set.
            payType = "subs";
            resumePurchase = 0;
            productIds = new ArrayList<>();
        }

        public Builder setCompany(PayCompany company) {
            // A null company, or one with an empty id, leaves the current companyId unchanged.
            if (company != null && !TextUtils.isEmpty(company.getId())) {
                companyId = company.getId();
            }
            return this;
        }

        public Builder setPayType(String payType) {
            if (payType != null) {
                this.payType = payType;
            }
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setCompanyId(String id) {
            if (!TextUtils.isEmpty(id)) {
                this.companyId = id;
            }
            return this;
        }

        public Builder setResumePurchase(int resumePurchase) {
            this.resumePurchase = resumePurchase;
            return this;
        }

        public PayParam build() {
            // For example, an empty productId with resumePurchase 1 and type "subs" passes both
            // checks, but the same with type "inapp" fails the next check.
            if (TextUtils.isEmpty(this.productId) && this.resumePurchase != 1) {
                throw new RuntimeException("acme.PaySDK 商品id为空。恢复购买类型，才允许商品sku为空。当前并非恢复购买。PayRequest 构造失败");
            }

            if (TextUtils.isEmpty(this.productId) && "inapp".equals(payType)) {
                throw new RuntimeException("acme.PaySDK PayRequest 构造时，应用内购买，商品不能为空");
            }

            return new PayParam(this);
        }
    }

    private PayParam(Builder builder) {
        this.payType = builder.payType;
        this.companyId = builder.companyId;
        this.productId = builder.productId;
        // The builder's list is wrapped as read-only, so callers of getProductIds cannot change
        // it.
        this.productIds = Collections.unmodifiableList(builder.productIds);
        this.resumePurchase = builder.resumePurchase;

        this.resumeStrategy = builder.resumeStrategy;
    }

    @Override
    public int hashCode() {
        // For example, type "subs", company "g", resume 0 and product "p1" give
        // "payType=subs,company=g,resume_purchase=0p1". The product id follows the resume value
        // with no separator.
        String pid = resumePurchase == 1 ? "" : productId;
        String str = "payType=" + payType +
                ",company=" + companyId + "," +
                "resume_purchase=" + resumePurchase +
                pid;
        return str.hashCode();
    }
}
