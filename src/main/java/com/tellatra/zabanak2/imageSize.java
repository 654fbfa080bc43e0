package com.tellatra.zabanak2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a downscaled JPEG copy of an image into the app's media/images folder, where the cards
 * and the upload queue look for it by name.
 */
public class imageSize {
    /**
     * Longest side of the saved image, in pixels. Smaller images keep their size.
     */
    static final int MAX_SIZE = 1024;
    static final int QUALITY = 80;

    Context context;

    public imageSize(Context context) {
        this.context = context;
    }

    /**
     * src is a file path, a "file://" uri or a "content://" uri. The result is
     * /data/data/<package>/media/images/<fileName>. Nothing is written when src cannot be decoded.
     */
    public void compressImage(String src, String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(src, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return;

            // Decode at the largest power-of-two reduction that still keeps the long side at or
            // above MAX_SIZE, then scale exactly.
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (longSide / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(src, options);
            if (bitmap == null) return;

            longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > MAX_SIZE) {
                float scale = (float) MAX_SIZE / longSide;
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }

            File folder = new File("/data/data/" + context.getPackageName() + "/media/images");
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap decode(String src, BitmapFactory.Options options) throws IOException {
        if (src.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(src));
            if (in == null) return null;
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
        String path = src.startsWith("file:") ? Uri.parse(src).getPath() : src;
        return BitmapFactory.decodeFile(path, options);
    }
}
