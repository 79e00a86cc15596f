/*
 * Value object for one row of the messages list. Its four fields are set only by the constructor
 * and read through getters, with no setters.
 */
package com.x32.pixel.color.number.coloring.book.helper;

/**
 * One entry of the messages list. isNew marks it as unread.
 */
public class Message {

    private int id;
    private String title;
    private String message;
    private boolean isNew;

    public Message(int id, String title, String message, boolean isNew) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsNew() {
        return isNew;
    }
}
