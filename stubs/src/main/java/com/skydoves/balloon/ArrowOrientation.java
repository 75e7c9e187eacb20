// Stand-in for the Balloon tooltip library's ArrowOrientation: the side the arrow points to.
package com.skydoves.balloon;

public enum ArrowOrientation {
    TOP, BOTTOM, RIGHT
}
