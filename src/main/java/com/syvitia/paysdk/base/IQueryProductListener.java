/*
 * Receives a query's parameters, a success flag and the raw result data.
 */
package com.syvitia.paysdk.base;

/**
 * 商品信息查询监听器
 */
public interface IQueryProductListener {

    void onQueryResult(QueryProductParam param, boolean status, Object data);

}
