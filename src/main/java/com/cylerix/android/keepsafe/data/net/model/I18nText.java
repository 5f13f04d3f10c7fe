package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * Server texts for the subscription screens, in the app's language.
 */
public class I18nText implements Serializable {
    public String subscribe_freeusecontent1;
    public String subscribe_freeusecontent2;
}
