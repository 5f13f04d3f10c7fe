package com.syvitia.paysdk.base;

/**
 * Runs a QueryProductCall's dispatch on the thread it is posted to.
 */
class StartQueryTask implements Runnable {
    private final QueryProductCall call;

    StartQueryTask(QueryProductCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        call.dispatch();
    }
}
