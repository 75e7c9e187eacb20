// Stand-in for the Balloon tooltip library's IconForm under its shortened name: an icon's settings.
package b.e.a;

import android.graphics.drawable.Drawable;

public class h_2 {
    // drawable
    public Drawable a;
    // size in px
    public int b;
    // space to the text in px
    public int c;
    // tint colour
    public int d;
}
