package com.syvitia.paysdk.base;

/**
 * Runs a PayCall's dispatch on the thread it is posted to.
 */
class StartPayTask implements Runnable {
    private final PayCall call;

    StartPayTask(PayCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        call.dispatch();
    }
}
