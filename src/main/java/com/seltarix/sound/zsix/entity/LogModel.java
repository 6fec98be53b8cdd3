/*
 * A memo record stored through LitePal. Extending LitePalSupport lets an instance save, update and
 * delete its own row, with each field as a column. The date parts are kept as preformatted strings
 * (month, day and a full stamp), so they can be shown without parsing. path holds the location of
 * the memo's file.
 */
package com.seltarix.sound.zsix.entity;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * 备忘录：type 0 is written with an audio picked in LogActivity, type 1 comes with a saved voice
 * file. Serializable so PlayAudioActivity can receive it as an extra.
 */
public class LogModel extends LitePalSupport implements Serializable {

    private long id;
    private String path;
    /** "MM月" */
    private String month;
    /** "yyyy/MM/dd —— HH:mm:ss" */
    private String date;
    /** "dd" */
    private String day;
    private String title;
    private String content;
    /**
     * Holds 0 or 1 as described above; a memo whose type was never set reads 0.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
