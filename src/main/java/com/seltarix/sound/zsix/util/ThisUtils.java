/*
 * Builds fixed option lists for format conversion, voice effects and school subjects. Each
 * TransformTypeModel pairs a label with an optional command string written in FFmpeg option or
 * audio-filter syntax; entries never given a command through setCmd carry none.
 */
package com.seltarix.sound.zsix.util;

import com.seltarix.sound.zsix.entity.TransformTypeModel;

import java.util.ArrayList;

public class ThisUtils {
    public static final String paramsModel = "Model";
    public static final String paramsType = "type";
    /**
     * Filled by the first getSub() call and returned itself after that, so every caller shares one
     * list and sees changes made by any of them.
     */
    private static final ArrayList<String> sub = new ArrayList<>();

    /**
     * Builds a new list on every call: MP3, WAV, PCM and AAC, in that order.
     */
    public static ArrayList<TransformTypeModel> getTransformType() {
        ArrayList<TransformTypeModel> transformTypeModels = new ArrayList<>();
        transformTypeModels.add(new TransformTypeModel("MP3"));
        transformTypeModels.add(new TransformTypeModel("WAV"));

        TransformTypeModel pcm = new TransformTypeModel("PCM");
        // Raw signed 16-bit little-endian samples, one channel at 16 kHz, with no container
        // header.
        pcm.setCmd("-acodec pcm_s16le -f s16le -ac 1 -ar 16000");
        transformTypeModels.add(pcm);
        transformTypeModels.add(new TransformTypeModel("AAC"));
        return transformTypeModels;
    }

    public static ArrayList<TransformTypeModel> getVoiceType() {
        ArrayList<TransformTypeModel> voiceTypes = new ArrayList<>();
        voiceTypes.add(new TransformTypeModel("正常"));
        TransformTypeModel gaoguai = new TransformTypeModel("搞怪");
        // asetrate treats 48 kHz input as 2^(n/12) times faster, raising pitch by n semitones, and
        // atempo by the inverse factor restores the length; with n=10 that is about 85,500 Hz and
        // tempo 0.56, followed by an echo 1000 ms later.
        gaoguai.setCmd("asetrate=48000*2^(10/12),atempo=1/2^(10/12),aecho=0.8:0.9:1000:0.3");
        voiceTypes.add(gaoguai);

        TransformTypeModel dushu = new TransformTypeModel("大叔");
        // n=-6 lowers the pitch by half an octave: a rate of about 33,900 Hz and a tempo of about
        // 1.41.
        dushu.setCmd("asetrate=48000*2^(-6/12),atempo=1/2^(-6/12)");
        voiceTypes.add(dushu);

        TransformTypeModel lolita = new TransformTypeModel("萝莉");
        lolita.setCmd("asetrate=48000*2^(6/12),atempo=1/2^(6/12)");
        voiceTypes.add(lolita);

        TransformTypeModel jiqiren = new TransformTypeModel("机器人");
        jiqiren.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.88:6:0.4");
        voiceTypes.add(jiqiren);

        TransformTypeModel kongling = new TransformTypeModel("空灵");
        // Echo only, with no pitch change: in-gain 0.8, out-gain 0.88, one echo after 60 ms with
        // decay 0.4.
        kongling.setCmd("aecho=0.8:0.88:60:0.4");
        voiceTypes.add(kongling);

        TransformTypeModel hunhe = new TransformTypeModel("混合");
        // Two echo taps, at 1000 ms and 1800 ms, with decays 0.3 and 0.25.
        hunhe.setCmd("aecho=0.8:0.9:1000|1800:0.3|0.25");
        voiceTypes.add(hunhe);

        TransformTypeModel kongbu = new TransformTypeModel("恐怖");
        kongbu.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.9:1000:0.3");
        voiceTypes.add(kongbu);
        return voiceTypes;
    }

    public static ArrayList<String> getSub() {
        // Filled only while empty, so a caller that clears the list gets it refilled by the next
        // call.
        if (sub.isEmpty()) {
            sub.add("语文");
            sub.add("数学");
            sub.add("物理");
            sub.add("化学");
        }
        return sub;
    }
}
