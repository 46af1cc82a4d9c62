import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.pen.recognition.preload.NRRShapeRecognitionPlugin;
import com.samsung.android.spr.drawable.SprDrawable;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: draws example/resources/example.svg into target/example.png, and hands a
 * stroke to the shape recognition plug-in as its host would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void drawSvg() throws Exception {
        SprDrawable drawable;
        try (InputStream in = ReadmeExample.class.getResourceAsStream("/example.svg")) {
            drawable = SprDrawable.createFromStream("example.svg", in);
        }
        int width = drawable.getIntrinsicWidth() * 2;
        int height = drawable.getIntrinsicHeight() * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("example.svg: drawn " + width + "x" + height + " into target/example.png");
    }

    @Test
    public void recognizeShape() throws Exception {
        SpenRecognitionInterface plugin = new NRRShapeRecognitionPlugin();
        plugin.onLoad(RuntimeEnvironment.getApplication());
        List<String> shapes = new ArrayList<>();
        plugin.setResultListener((input, output) -> {
            for (SpenObjectBase object : output) {
                shapes.add(object.getExtraDataString("ShapeType"));
            }
        });
        // a circle drawn in one stroke
        PointF[] points = new PointF[41];
        for (int i = 0; i <= 40; i++) {
            points[i] = new PointF(100 + 80 * (float) Math.cos(i * Math.PI / 20), 100 + 80 * (float) Math.sin(i * Math.PI / 20));
        }
        plugin.request(Collections.singletonList(new SpenObjectStroke(null, points, new float[41], new int[41])));
        // the result arrives on the main looper
        for (int i = 0; i < 500 && shapes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("shape plug-in: one stroke recognized as " + shapes);
        plugin.onUnload();
    }
}
