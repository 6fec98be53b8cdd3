/*
 * Holds one tab's image link and two title strings, and builds the fixed tab list.
 */
package com.seltarix.sound.zsix.entity;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    public String img;
    public String title;
    public String title2;

    /**
     * Stores the three values as given, with no null checks.
     */
    public TabModel(String img, String title, String title2) {
        this.img = img;
        this.title = title;
        this.title2 = title2;
    }

    /**
     * Returns a new ArrayList on every call, so a caller may change it without affecting other
     * callers; it holds seven tabs in this order, each with title2 set to a single space.
     */
    public static List<TabModel> getData() {
        List<TabModel> list = new ArrayList<>();
        list.add(new TabModel("https://pic.3gbizhi.com/2015/0729/20150729031124790.jpg", "搞怪", " "));
        list.add(new TabModel("https://pic.3gbizhi.com/2015/0719/20150719032900742.jpg", "大叔", " "));
        list.add(new TabModel("https://pic.3gbizhi.com/2014/0305/20140305100541851.jpg", "萝莉", " "));
        list.add(new TabModel("https://pic.3gbizhi.com/2020/0803/20200803102508121.jpg", "机器人", " "));
        list.add(new TabModel("https://pic.3gbizhi.com/2021/1222/20211222075619910.jpg", "空灵", " "));
        list.add(new TabModel("https://img.syt5.com/2020/1229/20201229093942672.jpg.1080.1920.jpg", "混合", " "));
        list.add(new TabModel("https://img.syt5.com/2020/0905/20200905100841201.png.1680.0.jpg", "恐怖", " "));

        return list;
    }

}
