package com.pelrivik.android.base.common;

/**
 * User settings stored as one JSON object under "properties_config_key" (see
 * CommonUtil.getProperties) and sent to the server by DataManager.updateProperties.
 */
public class PropertiesModel {
}
