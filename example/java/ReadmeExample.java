import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.samsung.android.spr.drawable.SprDrawable;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README example: draws example/resources/example.svg into target/example.png. */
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
}
