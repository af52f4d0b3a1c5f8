/*
 * Runs the platform RenderScript Gaussian blur intrinsic over a bitmap. A new RenderScript context
 * is created for each call and destroyed before the method returns.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {

    // Blurs the bitmap in place with RenderScript and returns the same bitmap.
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        RenderScript renderScript = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        // The blur reads neighbouring pixels, so it writes into a separate allocation of the same
        // size and layout rather than into its input.
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        // U8_4 means four 8-bit channels per pixel, which is the layout of an ARGB_8888 bitmap.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // The intrinsic accepts a radius above 0 and up to 25; any other value throws.
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(bitmap);

        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return bitmap;
    }
}
