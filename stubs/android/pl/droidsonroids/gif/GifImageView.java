// Stand-in for android-gif-drawable's GifImageView: an ImageView whose source (android:src in XML)
// becomes a GifDrawable showing the first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) setImageDrawable(new GifDrawable(getResources(), src));
    }
}
