/*
 * Keeps the DaoManager returned by DaoManager.getInstance(), fetched once in the constructor, and
 * offers no methods beyond that.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.helper.DaoManager;

public class RecommendedAppDaoHelper {

  private DaoManager daoManager;

  public RecommendedAppDaoHelper(Context context) {
    this.daoManager = DaoManager.getInstance();
  }
}
