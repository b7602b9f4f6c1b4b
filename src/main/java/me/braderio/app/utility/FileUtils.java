/*
 * Small file helpers that swallow their errors: appending a line of UTF-8 text, deleting a
 * directory's entries, and picking the newest or a random entry of a directory.
 */
package me.braderio.app.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

public class FileUtils {

    public static void append(File file, String what) {
        try {
            // The file is opened in append mode on each call, so lines accumulate; on any failure
            // the error is printed and the line is lost.
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            output.append(what + "\n");
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearFolder(File dir) {

        try {
            // Only direct entries are deleted; a non-empty subdirectory stays because File.delete
            // fails on it. A null listing for a missing directory throws, and the error is
            // ignored.
            for (File files: dir.listFiles()) files.delete();

        } catch (Exception ex) {

        }
    }

    public static File findLastModfFile(File dir) {

        File recentFile = null;
        try {
            File[] flist = dir.listFiles();
            // A null listing throws a NullPointerException, which is caught below, so a missing
            // directory also gives null.
            if (flist.length == 0) {
                return null;
            } else {
                recentFile = flist[0];
                for (int i = 1; i < flist.length; i++) {
                    // The strict < keeps the earlier entry on ties, so of two files with equal
                    // times the first one listed is returned.
                    if (recentFile.lastModified() < flist[i].lastModified()) {
                        recentFile = flist[i];
                    }
                }
            }
        } catch (Exception ex) {
            recentFile = null;
        }
        return recentFile;
    }

    public static File randomFile(File dir) {
        Random rand = new Random();
        File[] list = dir.listFiles();

        // The directory must have at least one entry: an empty one makes nextInt(0) throw
        // IllegalArgumentException, and a missing one gives a NullPointerException.
        return list[rand.nextInt(list.length)];
    }

}
