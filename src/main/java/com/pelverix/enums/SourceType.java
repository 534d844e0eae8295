package com.pelverix.enums;

/**
 * Book lists a user collected or created (the constant names travel as "search_type").
 */
public enum SourceType {
    Collect, Create;
}
