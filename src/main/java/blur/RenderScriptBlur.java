package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur through RenderScript's intrinsic blur (radius 1 to 25). Returns null where RenderScript
 * can't run, so the caller falls back to FastBlur.
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /** A blurred copy of the bitmap, or null when RenderScript is unavailable. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        RenderScript rs = null;
        try {
            Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, output);
            Allocation result = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            return output;
        } catch (RuntimeException | LinkageError e) {
            return null;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
