/*
 * Holds one recommended package with an id and a further text field named test. It offers a full
 * constructor, an empty one, and getters and setters.
 */
package com.cylerix.android.keepsafe.lock.data.model;

/**
 * A package the app recommends locking (RECOMMENDED_APP table).
 */
public class RecommendedApp {

    /**
     * A boxed Long, so unlike a primitive long it can be null.
     */
    private Long id;
    private String packageName;
    private String test;

    public RecommendedApp(Long id, String packageName, String test) {
        this.id = id;
        this.packageName = packageName;
        this.test = test;
    }

    public RecommendedApp() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }
}
