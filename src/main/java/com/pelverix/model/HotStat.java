/*
 * The label attached to a featured card, naming a tag and a card id.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Statistics label of a featured card.
 */
public class HotStat implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagName;
    /**
     * Kept as text, and no code here ties it to any HotModel id.
     */
    private String cardId;

    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
}
