/*
 * Filesystem helpers that empty a directory and write a UTF-8 text file, creating the file's
 * parent folders first.
 */
package com.first.time.plugin.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static void clearDir(String path) {
        // listFiles returns null for a missing path or a non-directory, and the method then does
        // nothing; only direct entries are deleted, and File.delete cannot remove a non-empty
        // subdirectory.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public static File writerFile(String dir, String name, String content) {
        File file = new File(dir, name);
        // The name may hold separators, so its own parent folders are created; Files.write
        // replaces any existing content.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }
}
