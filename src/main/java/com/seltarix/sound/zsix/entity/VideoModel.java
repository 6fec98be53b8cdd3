/*
 * Holds one grid item: cover image link, title, a time label and the media url to play.
 */
package com.seltarix.sound.zsix.entity;

public class VideoModel {
    public VideoModel(String img, String title, String time, String url) {
        this.img = img;
        this.title = title;
        this.time = time;
        this.url = url;
    }

    public String img;
    public String title;
    public String time;
    public String url;
}
