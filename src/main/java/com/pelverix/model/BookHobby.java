package com.pelverix.model;

import java.io.Serializable;

/**
 * A reading preference choice (1 male, 2 female, 22 publishing).
 */
public class BookHobby implements Serializable {

    private static final long serialVersionUID = 1L;

    private int ID;

    public BookHobby(int ID) {
        this.ID = ID;
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }

    public String getName() {
        return ID == 1 ? "男生" : ID == 2 ? "女生" : ID == 22 ? "出版" : "";
    }

    /** Hobby id for a category or card name, 0 when unknown. */
    static int idByName(String name) {
        if (name == null) return 0;
        if (name.contains("男")) return 1;
        if (name.contains("女")) return 2;
        if (name.contains("出版")) return 22;
        return 0;
    }
}
