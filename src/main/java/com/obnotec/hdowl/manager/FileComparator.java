/*
 * Orders files for the local list: directories come before plain files, and names are then sorted
 * in reverse lexical order.
 */
package com.obnotec.hdowl.manager;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
    final FilesListManager owner;

    FileComparator(FilesListManager filesListManager) {
        owner = filesListManager;
    }

    public int compareFiles(File file, File file1) {
        // Example: comparing a.mp4 with b.mp4 gives "b.mp4".compareTo("a.mp4") > 0, so b.mp4 sorts
        // first.
        return ((!file.isDirectory() || !file1.isFile()) ? (!file.isFile() || !file1.isDirectory()) ? file1.getName().compareTo(file.getName()) : 1 : -1);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareFiles((File) obj, (File) obj1);
    }
}
