// Stand-in for the Balloon tooltip library's BalloonAnimation: how the tooltip appears.
package com.skydoves.balloon;

public enum BalloonAnimation {
    FADE
}
