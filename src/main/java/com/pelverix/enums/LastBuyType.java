package com.pelverix.enums;

/**
 * What the last purchase in the reader was: one chapter, a batch, or the whole book.
 */
public enum LastBuyType {
    signle_buy, batch_buy, zenben_buy;
}
