import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example, pen part: a FountainPen from SpenPenManager draws one stroke into its bitmap. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExamplePen {
    @Test
    public void fountainPenDrawsOneStroke() throws Exception {
        SpenPenManager penManager = new SpenPenManager(RuntimeEnvironment.getApplication());
        SpenPen pen = penManager.createPen("com.samsung.android.sdk.pen.pen.preload.FountainPen");
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        pen.setBitmap(bitmap);
        pen.setColor(Color.BLACK);
        pen.setSize(4);

        MotionEvent stroke = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 30, 0);
        stroke.addBatch(10, 60, 20, 1, 1, 0);
        stroke.addBatch(20, 110, 30, 1, 1, 0);
        RectF dirty = new RectF();
        pen.draw(stroke, dirty);

        assertEquals(new RectF(8, 18, 112, 32), dirty);
        assertEquals(Color.BLACK, bitmap.getPixel(60, 20));
        penManager.destroyPen(pen);
        penManager.close();
    }
}
