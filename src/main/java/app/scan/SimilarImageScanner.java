package app.scan;

import com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Similar pictures for image clean: pictures whose 8x8 average hashes differ in at most
 * MAX_DISTANCE bits form a group (two or more), keyed by the first picture's path.
 */
public final class SimilarImageScanner {

    public static final int MAX_DISTANCE = 5;

    private SimilarImageScanner() {
    }

    public static HashMap<String, ArrayList<String>> findSimilarImages() {
        List<File> files = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();
        for (File f : ImageFileScanner.getImages()) {
            Long h = averageHash(f);
            if (h != null) {
                files.add(f);
                hashes.add(h);
            }
        }
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        boolean[] used = new boolean[files.size()];
        for (int i = 0; i < files.size(); i++) {
            if (used[i]) {
                continue;
            }
            ArrayList<String> group = new ArrayList<>();
            group.add(files.get(i).getAbsolutePath());
            for (int j = i + 1; j < files.size(); j++) {
                if (!used[j] && Long.bitCount(hashes.get(i) ^ hashes.get(j)) <= MAX_DISTANCE) {
                    used[j] = true;
                    group.add(files.get(j).getAbsolutePath());
                }
            }
            if (group.size() > 1) {
                groups.put(group.get(0), group);
            }
        }
        return groups;
    }

    /** One bit per pixel of an 8x8 gray copy: set when brighter than the mean; null if unreadable. */
    static Long averageHash(File f) {
        int[] g = ImageFileScanner.grayPixels(f, 8);
        if (g == null) {
            return null;
        }
        long sum = 0;
        for (int v : g) {
            sum += v;
        }
        long mean = sum / g.length;
        long hash = 0;
        for (int i = 0; i < g.length; i++) {
            if (g[i] > mean) {
                hash |= 1L << i;
            }
        }
        return hash;
    }
}
