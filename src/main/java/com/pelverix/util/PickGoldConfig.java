/*
 * Plain Serializable bean holding two int settings, goldNum and maxTimes, which are read and
 * written through getters and setters; both stay 0 until set.
 */
package com.pelverix.util;

import java.io.Serializable;

/**
 * 捡金币配置(接口 GetPickGoldNumConfig 的返回)。
 */
public class PickGoldConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int goldNum;
    private int maxTimes;

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }
}
