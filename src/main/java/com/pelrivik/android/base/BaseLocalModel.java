package com.pelrivik.android.base;

import java.io.Serializable;

/**
 * Base of the models built on the device (scan results, app and network entries).
 */
public class BaseLocalModel implements Serializable
{
}
