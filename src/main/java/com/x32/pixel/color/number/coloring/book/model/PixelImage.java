package com.x32.pixel.color.number.coloring.book.model;

/**
 * A picture as the image server sends it. code holds the cells as "pos;r.g.b" joined by "|", and
 * dateTime is date_time_create in the stored form yyyy-MM-dd HH:mm:ss.
 */
public class PixelImage {

    private int id;
    private String dateTime;
    private int width;
    private int height;
    private String code;
    private boolean paid;
    private String desc;

    public PixelImage(int id, String dateTime, int width, int height, String code, boolean paid, String desc) {
        this.id = id;
        this.dateTime = dateTime;
        this.width = width;
        this.height = height;
        this.code = code;
        this.paid = paid;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCode() {
        return code;
    }

    public boolean getPaid() {
        return paid;
    }

    public String getDesc() {
        return desc;
    }
}
