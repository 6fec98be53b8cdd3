/*
 * One clip entry (cover image, title, media url and duration text) read from JSON; extending
 * LitePalSupport lets LitePal store instances as rows.
 */
package com.seltarix.sound.zsix.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class TiktokBean extends LitePalSupport {
    /**
     * img : https://img0.baidu.com/it/u=2100654700,1927494003&fm=253&fmt=auto&app=120&f=JPEG?w=499&h=500
     * title : 鸡你太美 1
     * url : http://file19.mtime.cn/P/2019/02/25/154539.24679812_1024X768X4.mp4
     * duration : 23:18
     */

    public String img;
    public String title;
    public String url;
    public String duration;


    /**
     * Gson fills the public fields by matching JSON keys to their names; a malformed string throws
     * JsonSyntaxException.
     */
    public static List<TiktokBean> arrayTiktokBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<TiktokBean>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }
}
