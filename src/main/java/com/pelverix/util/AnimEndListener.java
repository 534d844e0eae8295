/*
 * Single-method callback that is run when an animation finishes.
 */
package com.pelverix.util;

/**
 * 动画结束回调。
 */
public interface AnimEndListener {
    void animEnd();
}
