// Stand-in for the TakePhoto library (not served): a pick call held for a permission.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Method getMethod() {
        return method;
    }
}
