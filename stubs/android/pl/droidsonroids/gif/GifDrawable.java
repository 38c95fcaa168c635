// Stand-in for android-gif-drawable's GifDrawable (its decoder is native Android code): shows the
// GIF's first frame, decoded with BitmapFactory; the animation controls only keep the state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;
    private int loopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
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
