package com.jph.takephoto.model;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    private TImage(String path) {
        this.originalPath = path;
        this.compressPath = path;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
