package com.ws.utils;

import com.oe.platform.android.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The bytes of an asset of the app, or null when it can't be read.
     */
    public static byte[] readAsset(String path) {
        try (InputStream in = ToastUtil.getContext().getAssets().open(path)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content; with makeDirs the missing parent folders are made first.
     */
    public static boolean write(String path, String content, boolean makeDirs) {
        File file = new File(path);
        if (makeDirs && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
