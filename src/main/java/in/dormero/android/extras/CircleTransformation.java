/*
 * Squares the bitmap with a centred crop, then paints that square through a shader onto a new
 * bitmap as a filled circle. The pixels outside the circle stay transparent.
 */
package in.dormero.android.extras;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the largest centred circle.
 */
public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 300x200 source gives size 200, x 50 and y 0, which keeps the middle 200x200.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may hand back the source itself when the crop covers it all. Recycling it
        // then would break the drawing below.
        if (squared != source) {
            source.recycle();
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Safe to recycle here, because the circle has already been drawn into output.
        squared.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
