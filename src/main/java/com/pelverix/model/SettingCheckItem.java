package com.pelverix.model;

/**
 * A setting row with a check mark.
 */
public class SettingCheckItem extends SettingToggleItem {
}
