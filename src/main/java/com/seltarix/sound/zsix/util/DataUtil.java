/*
 * Passes the text that Util.getJson supplies for the asset name to
 * TiktokBean.arrayTiktokBeanFromData. The only step done here is the null check on the parser's
 * result.
 */
package com.seltarix.sound.zsix.util;

import android.content.Context;

import com.seltarix.sound.zsix.entity.TiktokBean;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    /**
     * Reads a JSON array of TiktokBean from the assets; a missing or empty asset gives an empty
     * list.
     */
    public static List<TiktokBean> getTiktokDataFromAssets(Context context, String assetName) {
        List<TiktokBean> list = TiktokBean.arrayTiktokBeanFromData(Util.getJson(assetName));
        return list == null ? new ArrayList<>() : list;
    }
}
