// Stand-in for the Balloon tooltip library's TextForm under its shortened name: a text's settings.
package b.e.a;

import android.graphics.Typeface;

public class m {
    // text
    public CharSequence a;
    // text size in sp
    public float b;
    // text colour
    public int c;
    // typeface style, used when e is null
    public int d;
    // typeface
    public Typeface e;
}
