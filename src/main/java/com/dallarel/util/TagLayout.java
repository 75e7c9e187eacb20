/*
 * Measures and places the children in two passes that share one wrapping walk: both skip GONE
 * children, visit the rest in child order and start a new line when the next child would pass the
 * padded width. onLayout uses the sizes onMeasure stored, so it must run after a measure pass.
 * onMeasure wraps only when the width spec sets a limit, while onLayout always wraps against the
 * width it was given.
 */
package com.dallarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto a new line when the next one does not
 * fit the width. Each line is as tall as its tallest child.
 */
public class TagLayout extends ViewGroup {

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In UNSPECIFIED mode the spec size sets no limit, so every child stays on the first line.
        final boolean wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        final int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check means a child wider than the line is never moved to an empty line;
            // it sits alone and overflows. With maxLineWidth 100 and widths 60 then 50, the second
            // child starts a new line at y = the first child's height.
            if (wraps && x > 0 && x + child.getMeasuredWidth() > maxLineWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            contentWidth = Math.max(contentWidth, x);
        }
        // y counts only finished lines, so the current line's height is added here; with no
        // visible children the size is the padding alone.
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            // This is the same wrap test as in onMeasure, so the children land on the lines whose
            // height was measured.
            if (x > 0 && x + width > maxLineWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            final int left = getPaddingLeft() + x;
            final int top = getPaddingTop() + y;
            child.layout(left, top, left + width, top + height);
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
