package com.pelverix.enums;

/**
 * Whether the book being read is in the local shelf database (unknow: not checked yet).
 */
public enum BookDBStatus {
    exists, unexists, unknow;
}
