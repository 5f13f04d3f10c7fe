package com.pelrivik.android.base.net.model;

import java.io.Serializable;

/**
 * Base of the models read from server responses.
 */
public class BaseModel implements Serializable
{
}
