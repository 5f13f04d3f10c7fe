package app.storage;

import com.cylerix.android.keepsafe.constants.FileConstants;

/**
 * Where deleted images wait in the trash, and for how many days they are kept there.
 */
public class StorageHelper {

    public static final Location location = new Location();

    public static String getRecycleDir() {
        return location.getTrashPath();
    }

    public static int getKeepDays() {
        return 30;
    }

    public static class Location {
        public String getTrashPath() {
            return FileConstants.Companion.getTrashDir();
        }
    }
}
