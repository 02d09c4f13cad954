/*
 * Returns the name of the directory that holds the last path element, or null when the path has
 * fewer than two separators.
 */
package com.test.Utils;

import java.io.File;

public class PathUtils {
    public static String getParentFolderName(String path) {
        String folderName = null;
        int sepPos = path.lastIndexOf(File.separatorChar);
        if (sepPos >= 0) {
            int sepPos2 = path.substring(0, sepPos).lastIndexOf(File.separatorChar);
            // "/a/b/c.jpg" gives "b", while "/c.jpg" gives null.
            if (sepPos2 >= 0)
                folderName = path.substring(sepPos2 + 1, sepPos);
        }
        return folderName;
    }
}
