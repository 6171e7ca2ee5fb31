package com.games.gp.sdks.account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /** The whole stream as UTF-8 text. The caller closes the stream. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream; the whole text is held in memory.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decoded once at the end, so multi-byte characters split across chunks come out whole.
        return out.toString("UTF-8");
    }

    /** The assets ship in plain form, so the text is returned as it is. */
    public static String readEncrypt(String text, int key) {
        return text;
    }

    public static String readFile(File file) throws IOException {
        // try-with-resources closes the file even when reading throws.
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        }
    }
}
