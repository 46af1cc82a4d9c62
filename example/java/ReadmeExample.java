/*
 * Three Robolectric tests each build their own inputs and print one line of result. They share no
 * state and need no order. drawSvg rasterizes at twice the intrinsic size. drawPenStroke passes a
 * three-sample MotionEvent through SpenPen to the plug-in, which reports the area it painted.
 * recognizeShape acts as the host itself: it loads the plug-in, sets a listener, sends a circular
 * stroke, then pumps the main looper until the listener fires.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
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
 * The README example: draws example/resources/example.svg into target/example.png, has a
 * FountainPen from SpenPenManager draw one stroke into its bitmap, and hands a stroke to the shape
 * recognition plug-in as its host would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void drawSvg() throws Exception {
        SprDrawable drawable;
        try (InputStream in = ReadmeExample.class.getResourceAsStream("/example.svg")) {
            drawable = SprDrawable.createFromStream("example.svg", in);
        }
        // A 100x50 drawable gives a 200x100 bitmap, and setBounds below stretches the drawing to
        // fill all of it.
        int width = drawable.getIntrinsicWidth() * 2;
        int height = drawable.getIntrinsicHeight() * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must already exist.
        try (OutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("example.svg: drawn " + width + "x" + height + " into target/example.png");
    }

    @Test
    public void drawPenStroke() throws Exception {
        SpenPenManager penManager = new SpenPenManager(RuntimeEnvironment.getApplication());
        SpenPen pen = penManager.createPen("com.samsung.android.sdk.pen.pen.preload.FountainPen");
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        pen.setBitmap(bitmap);
        pen.setColor(Color.BLACK);
        pen.setSize(4);
        // The down sample lies at (10,30), and each addBatch moves the current sample into
        // history. The event then holds (10,30), (60,20) and (110,30), so pixel (60,20) read below
        // is the middle sample.
        MotionEvent stroke = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 30, 0);
        stroke.addBatch(10, 60, 20, 1, 1, 0);
        stroke.addBatch(20, 110, 30, 1, 1, 0);
        RectF dirty = new RectF();
        pen.draw(stroke, dirty);
        System.out.println("FountainPen: stroke drawn into " + dirty.toShortString()
                + ", pixel (60,20) = #" + Integer.toHexString(bitmap.getPixel(60, 20)));
        penManager.destroyPen(pen);
        penManager.close();
    }

    @Test
    public void recognizeShape() throws Exception {
        // The plug-in is made directly, not through a manager, so the test calls onLoad and, at
        // the end, onUnload itself.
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
        // These are 41 points, 9 degrees apart, on a circle of radius 80 about (100,100). i=0
        // gives (180,100), i=10 gives about (100,180), and i=40 returns to the first point,
        // closing the loop.
        for (int i = 0; i <= 40; i++) {
            points[i] = new PointF(100 + 80 * (float) Math.cos(i * Math.PI / 20), 100 + 80 * (float) Math.sin(i * Math.PI / 20));
        }
        // Pressures and timestamps are all zero, but they are as long as the points, as setPoints
        // requires.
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
