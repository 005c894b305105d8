/*
 * Tests Marketer.pack against a small ZIP built with java.util.zip and supplies static helpers
 * that CommandLineTest and WindowTest share. writeApk and writeMarkets create inputs that agree
 * with ENTRIES and CHANNELS. assertPacked then checks that the folder holds exactly one apk per
 * channel, that ZipFile can read each one, that each has the channel as its comment and that each
 * keeps the original entries and contents. Every test works in a temporary folder under the
 * working directory.
 */
package com.telrera.marketer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MarketerTest {

    /**
     * Must equal the trimmed, non-blank lines that writeMarkets writes, in the order of the sorted
     * output names.
     */
    private static final String[] CHANNELS = { "xiaomi", "华为" };
    private static final String[][] ENTRIES = { { "AndroidManifest.xml", "manifest" }, { "classes.dex", "dex" } };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new File(System.getProperty("user.dir")));

    /** Writes a small ZIP as an apk, with a comment of its own that packing must replace. */
    static File writeApk(File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (String[] entry : ENTRIES) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
        }
        // A comment already present checks that pack replaces it, not appends to it, and that the
        // record search follows the comment length to the file's end.
        zip.setComment("original");
        zip.close();
        return file;
    }

    static File writeMarkets(File file) throws IOException {
        // The blank line and the spaces around 华为 test that pack skips empty lines and trims
        // names.
        Files.write(file.toPath(), "xiaomi\n\n  华为 \n".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Deletes what an earlier pack of the apk left in a shared output folder. */
    static void deletePacked(File outputDir, String apkName) throws IOException {
        for (String channel : CHANNELS) {
            Files.deleteIfExists(new File(outputDir, apkName + "_" + channel + ".apk").toPath());
        }
    }

    /** Asserts that the folder holds one apk per channel of writeMarkets, each as the original but for its comment. */
    static void assertPacked(File outputDir, final String apkName) throws IOException {
        String[] names = outputDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(apkName + "_");
            }
        });
        // File.list returns names in no fixed order; sorting by UTF-16 puts "app_xiaomi.apk"
        // before "app_华为.apk", because Latin letters sort below CJK characters.
        Arrays.sort(names);
        assertArrayEquals(new String[] { apkName + "_xiaomi.apk", apkName + "_华为.apk" }, names);
        for (String channel : CHANNELS) {
            ZipFile zip = new ZipFile(new File(outputDir, apkName + "_" + channel + ".apk"));
            try {
                assertEquals(channel, zip.getComment());
                assertEquals(ENTRIES.length, zip.size());
                for (String[] entry : ENTRIES) {
                    Scanner content = new Scanner(zip.getInputStream(zip.getEntry(entry[0])), "UTF-8");
                    // The delimiter "\A" matches only at the start of input, so next() returns the
                    // whole entry as one token.
                    assertEquals(entry[1], content.useDelimiter("\\A").next());
                }
            } finally {
                zip.close();
            }
        }
    }

    @Test
    public void packWritesOneApkPerChannelIntoANewFolder() throws IOException {
        File apk = writeApk(folder.newFile("app.apk"));
        File markets = writeMarkets(folder.newFile("markets.txt"));
        File output = new File(folder.getRoot(), "out/apks");

        assertTrue(Marketer.pack(new String[] { apk.getPath(), markets.getPath(), output.getPath() }));
        assertPacked(output, "app");
    }

    @Test
    public void packWritesNothingWhenAnInputIsBadOrTheOutputIsNoFolder() throws IOException {
        File apk = writeApk(folder.newFile("app.apk"));
        File markets = writeMarkets(folder.newFile("markets.txt"));
        File output = new File(folder.getRoot(), "out");

        // An apk that is no ZIP
        assertFalse(Marketer.pack(new String[] { markets.getPath(), markets.getPath(), output.getPath() }));
        // A markets file that is missing
        assertFalse(Marketer.pack(new String[] { apk.getPath(), "missing.txt", output.getPath() }));
        // Both failures happen before mkdirs, so no output folder may have been created.
        assertFalse(output.exists());
        // An output path that is a file
        assertFalse(Marketer.pack(new String[] { apk.getPath(), markets.getPath(), markets.getPath() }));
    }
}
