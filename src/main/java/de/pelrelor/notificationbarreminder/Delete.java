package de.pelrelor.notificationbarreminder;

import java.io.File;

/**
 * Deletes files and folders from the app's storage.
 */
public class Delete {

    /**
     * Deletes a file, or a folder with everything it holds. A path that does not exist is left
     * alone.
     */
    public static void del(File file) {
        File[] inhalt = file.listFiles();
        if (inhalt != null) {
            for (File f : inhalt) {
                del(f);
            }
        }
        file.delete();
    }
}
