package com.torrolin.videospeedchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's watermark image.
 */
public final class Watermark {

    /**
     * Writes the app name as a watermark image, turned by the video's rotation in degrees, into
     * the cache folder and returns its path; "" when it cannot be written.
     */
    public static String writeImage(Context context, int rotation) {
        File file = new File(context.getCacheDir(), "watermark_" + rotation + ".png");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        String text = context.getString(R.string.app_name);
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 8, 32, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 4, 24, paint);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
