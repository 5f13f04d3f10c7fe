/*
 * Immutable query parameters for looking up products. Builder defaults the company to the
 * PayCompany.GOOGLE id and the type to "subs", and it requires a non-empty sku list. build
 * precomputes a hash from the type and the skus and stores it after construction. equals checks
 * that hash first and then compares company, type and skus exactly.
 */
package com.syvitia.paysdk.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryProductParam {
    private final String companyId;
    private final String skuType;

    private final List<String> skus;

    /**
     * Set once by build right after construction, through setHash, which is why it cannot be
     * final.
     */
    private int hash;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkus() {
        return skus;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof QueryProductParam) {
            QueryProductParam param = (QueryProductParam) obj;

            // Comparing hashes first is a cheap way to reject; the exact field checks then decide.
            // Company takes part in equality even though it is not in the hash.
            return hashCode() == param.hashCode()
                    && TextUtils.equals(companyId, param.companyId)
                    && TextUtils.equals(skuType, param.skuType)
                    && skus.equals(param.skus);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public static class Builder {
        private String companyId;
        private String skuType;
        private List<String> skus;

        public Builder() {
            companyId = PayCompany.GOOGLE.getId();
            // 默认为订阅商品
            skuType = "subs";
        }

        public Builder setCompanyId(String companyId) {
            if (companyId != null) {
                this.companyId = companyId;
            }
            return this;
        }

        public Builder setSkuType(String skuType) {
            if (skuType != null) {
                this.skuType = skuType;
            }
            return this;
        }

        public Builder setSkus(List<String> skus) {
            // A null or empty list is ignored and the earlier value is kept. The caller's list is
            // wrapped, not copied, until the constructor copies it.
            if (skus != null && skus.size() > 0) {
                this.skus = Collections.unmodifiableList(skus);
            }
            return this;
        }

        public QueryProductParam build() {
            int cnt = skus != null ? skus.size() : 0;
            if (TextUtils.isEmpty(skuType) || cnt == 0) {
                throw new RuntimeException("acme.PaySDK 查询商品，构造失败" +
                        " payType = " + skuType + ", 查询商品的数量 " + cnt);
            }

            QueryProductParam model = new QueryProductParam(this);
            StringBuilder sb = new StringBuilder();
            // For example, type "subs" with skus ["a","b"] builds "skuType=subs,sku=a,b,", whose
            // String.hashCode becomes the hash.
            sb.append("skuType=" + skuType + ",sku=");
            // skus cannot be null at this point, because the count check above throws first.
            if (skus != null) {
                for (int i = 0; i < skus.size(); i++) {
                    sb.append(skus.get(i) + ",");
                }
            }

            int hash = sb.toString().hashCode();
            model.setHash(hash);
            sb.setLength(0);

            return model;
        }
    }

    public String getCompanyId() {
        return companyId;
    }

    private QueryProductParam(Builder builder) {
        this.companyId = builder.companyId;
        this.skuType = builder.skuType;
        // The copy means changes the caller makes to its list after build do not reach this param.
        this.skus = new ArrayList<>(builder.skus);
    }

    private void setHash(int hash) {
        this.hash = hash;
    }

}
