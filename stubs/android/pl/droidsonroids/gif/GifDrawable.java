// Stand-in for android-gif-drawable's GifDrawable (its decoder is native Android code): shows the
// GIF's first frame, decoded with BitmapFactory; the animation controls only keep the state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private boolean running;
    private int loopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void pause() {
        running = false;
    }

    public void reset() {
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
