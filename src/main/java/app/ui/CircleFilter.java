package app.ui;

/**
 * Circle effect filter: keeps the circle's size (radius) and the uniform location it is set at
 * (radiusLocation), set through the inherited a(int, float).
 */
public class CircleFilter extends f.a.a.a.a.e.f_2 {
    public float radius;
    public int radiusLocation;
}
