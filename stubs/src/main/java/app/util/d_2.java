// Stand-in for Universal Image Loader's ImageLoader under the shortened name the code uses: hands on
// to UIL's ImageLoader singleton.
package app.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    // getInstance
    public static d_2 c() {
        return INSTANCE;
    }

    // loadImageSync: loads and decodes the image on the calling thread
    public Bitmap a(String uri, DisplayImageOptions options) {
        return ImageLoader.getInstance().loadImageSync(uri, options);
    }
}
