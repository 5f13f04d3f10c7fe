package com.yanzhenjie.permission;

/**
 * Handed to a RationaleListener: resume asks again, cancel gives up the request.
 */
public interface Rationale {

    void cancel();

    void resume();
}
