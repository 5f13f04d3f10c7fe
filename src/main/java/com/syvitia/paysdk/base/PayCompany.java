package com.syvitia.paysdk.base;

/**
 * Pay channels; the id is the key a client registers under in PayCenter.
 */
public enum PayCompany {
    GOOGLE("google");

    private final String id;

    PayCompany(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
