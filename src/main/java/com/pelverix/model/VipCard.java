package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A card of the VIP zone with its books.
 */
public class VipCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private List<Book> books;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<Book> getBooks() { return books; }
    public void setBooks(List<Book> books) { this.books = books; }

    /** Hobby id of this card by its name: 1 male, 2 female, 22 publishing, 0 other. */
    public int getHobbyIdByName() {
        return BookHobby.idByName(name);
    }
}
