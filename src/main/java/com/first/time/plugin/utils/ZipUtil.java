/*
 * Packs one file into a new zip archive as its only entry, creating the archive's folders and
 * overwriting any existing archive.
 */
package com.first.time.plugin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static void zip(File file, File zip, String dir) throws IOException {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // dir is joined as a plain prefix, so it needs a trailing slash: "assets/" plus
            // "system.property" gives "assets/system.property".
            out.putNextEntry(new ZipEntry(dir + file.getName()));
            out.write(Files.readAllBytes(file.toPath()));
            out.closeEntry();
        }
    }
}
