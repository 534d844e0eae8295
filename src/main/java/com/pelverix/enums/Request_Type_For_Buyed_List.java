package com.pelverix.enums;

/**
 * How the bought-chapter list is loaded: from the server, or from the local file.
 */
public enum Request_Type_For_Buyed_List {
    load_by_auto, load_by_file;
}
