/*
 * Copies an apk once for each channel listed in a text file and gives each copy the channel name
 * as its ZIP archive comment. pack reads the whole apk into memory and asks
 * findEndOfCentralDirectory where the end-of-central-directory record starts. For each channel it
 * then writes every byte up to that record's comment-length field unchanged, followed by a new
 * length and the UTF-8 channel bytes. Any comment the apk already had is dropped. The first
 * IOException stops the run and makes pack return false, and copies written before it remain.
 */
package com.telrera.marketer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 渠道打包: 每个渠道复制一份apk, 并把渠道名写入zip注释
 */
public class Marketer {

    // Signature and fixed size of the ZIP end-of-central-directory record
    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * Size of the record without its comment; the last two of these 22 bytes hold the comment
     * length, which is why they are read at offsets 20 and 21 and why eocd + EOCD_SIZE - 2 ends
     * the copied part.
     */
    private static final int EOCD_SIZE = 22;

    /**
     * @param args apk path, markets.txt path, output directory
     * @return true when every channel's apk was written
     */
    public static boolean pack(String[] args) {
        try {
            byte[] apk = Files.readAllBytes(new File(args[0]).toPath());
            int eocd = findEndOfCentralDirectory(apk);
            if (eocd < 0) {
                throw new IOException("No ZIP end-of-central-directory record in " + args[0]);
            }
            List<String> channels = new ArrayList<String>();
            // Lines are trimmed and blank ones skipped; a channel listed twice is written twice to
            // the same file name.
            for (String line : Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.UTF_8)) {
                String channel = line.trim();
                if (!channel.isEmpty()) {
                    channels.add(channel);
                }
            }

            File outputDir = new File(args[2]);
            // The result of mkdirs is not checked; if the path is an existing file, opening the
            // output below fails and pack returns false.
            outputDir.mkdirs();
            String name = new File(args[0]).getName();
            // For example "app.apk" becomes "app", so the channel "xiaomi" is written to
            // app_xiaomi.apk.
            if (name.endsWith(".apk")) {
                name = name.substring(0, name.length() - ".apk".length());
            }
            for (String channel : channels) {
                byte[] comment = channel.getBytes(StandardCharsets.UTF_8);
                OutputStream out = Files.newOutputStream(new File(outputDir, name + "_" + channel + ".apk").toPath());
                try {
                    // Everything up to the comment length stays as it is; the channel is the new comment
                    out.write(apk, 0, eocd + EOCD_SIZE - 2);
                    // The length is little-endian, low byte first: "华为" is 6 UTF-8 bytes, so this
                    // writes 6 and then 0.
                    out.write(comment.length & 0xff);
                    out.write((comment.length >> 8) & 0xff);
                    out.write(comment);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the end-of-central-directory record, whose comment runs to the end of the file.
     *
     * @return its offset, or -1 when there is none
     */
    private static int findEndOfCentralDirectory(byte[] zip) {
        // Scans backwards from the last offset where a 22-byte record fits, going at most 0xffff
        // bytes (the largest comment) further back; i >= 0 stops short files, and a file under 22
        // bytes gets -1 without entering the loop.
        for (int i = zip.length - EOCD_SIZE; i >= 0 && i >= zip.length - EOCD_SIZE - 0xffff; i--) {
            int signature = (zip[i] & 0xff) | (zip[i + 1] & 0xff) << 8 | (zip[i + 2] & 0xff) << 16 | (zip[i + 3] & 0xff) << 24;
            int commentLength = (zip[i + 20] & 0xff) | (zip[i + 21] & 0xff) << 8;
            // Requiring the stated comment to end exactly at the file's end rejects signature
            // bytes that merely occur inside data or a comment.
            if (signature == EOCD_SIGNATURE && i + EOCD_SIZE + commentLength == zip.length) {
                return i;
            }
        }
        return -1;
    }
}
