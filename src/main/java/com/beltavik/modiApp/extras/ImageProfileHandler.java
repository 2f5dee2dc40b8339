package com.beltavik.modiApp.extras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Cuts profile pictures to an ellipse.
 */
public class ImageProfileHandler {

    /**
     * The picture cut to the ellipse that fills it, with a white ring ringWidth pixels wide drawn
     * round the edge.
     */
    public static Bitmap getEllipseBitmap(Bitmap bitmap, int ringWidth) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF oval = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawOval(oval, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(ringWidth);
        oval.inset(ringWidth / 2f, ringWidth / 2f);
        canvas.drawOval(oval, paint);
        return output;
    }
}
