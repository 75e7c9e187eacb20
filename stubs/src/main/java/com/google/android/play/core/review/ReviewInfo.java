// Stand-in for Play Core's ReviewInfo: the result of a review request, which never succeeds here.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
