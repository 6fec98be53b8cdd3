// Small stand-in for the com.quexin.pickmedialib media picker, which no registry here serves:
// lists the files of the asked kind in the public media folders, lets the user tick up to `max`
// of them and returns them (RESULT_OK with EXTRA_RESULT and EXTRA_REQUEST_CODE; back cancels).
package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PickerMediaActivity extends Activity {

    public static final String EXTRA_PARAMETER = "picker_parameter";
    public static final String EXTRA_RESULT = "picker_result";
    public static final String EXTRA_REQUEST_CODE = "picker_request_code";

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "pcm");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final String[] FOLDERS = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS};
    private static final int MAX_DEPTH = 8;

    private final ArrayList<MediaModel> items = new ArrayList<>();
    /** Paths of the ticked files, in the order they were ticked. */
    private final ArrayList<String> checked = new ArrayList<>();
    private PickerMediaParameter parameter;
    private int max;
    private BaseAdapter adapter;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_media);
        setResult(RESULT_CANCELED);
        parameter = getIntent().getParcelableExtra(EXTRA_PARAMETER);
        if (parameter == null) {
            parameter = new PickerMediaParameter();
        }
        max = Math.max(1, parameter.getMax());
        for (MediaModel model : parameter.getPickerData()) {
            if (model.getPath() != null && checked.size() < max && !checked.contains(model.getPath())) {
                checked.add(model.getPath());
            }
        }

        ListView list = findViewById(R.id.picker_list);
        TextView empty = findViewById(R.id.picker_empty);
        list.setEmptyView(empty);
        adapter = new MediaAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        confirm = findViewById(R.id.picker_confirm);
        confirm.setOnClickListener(v -> confirm());
        updateConfirm();

        new Thread(() -> {
            List<MediaModel> found = scan();
            runOnUiThread(() -> {
                items.clear();
                items.addAll(found);
                ArrayList<String> paths = new ArrayList<>();
                for (MediaModel model : found) {
                    paths.add(model.getPath());
                }
                checked.retainAll(paths);
                empty.setText("没有找到文件");
                adapter.notifyDataSetChanged();
                updateConfirm();
            });
        }, "picker-scan").start();
    }

    private void toggle(MediaModel model) {
        String path = model.getPath();
        if (!checked.remove(path)) {
            if (max == 1) {
                checked.clear();
            } else if (checked.size() >= max) {
                Toast.makeText(this, "最多选择" + max + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            checked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setEnabled(!checked.isEmpty());
        confirm.setText(max == 1 ? "确定" : "确定(" + checked.size() + "/" + max + ")");
    }

    private void confirm() {
        ArrayList<MediaModel> result = new ArrayList<>();
        for (String path : checked) {
            for (MediaModel model : items) {
                if (path.equals(model.getPath())) {
                    result.add(model);
                    break;
                }
            }
        }
        if (result.isEmpty()) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra(EXTRA_RESULT, result)
                .putExtra(EXTRA_REQUEST_CODE, parameter.getRequestCode()));
        finish();
    }

    /** Runs off the main thread: the files of the asked kind, plus the ones handed in as chosen. */
    private List<MediaModel> scan() {
        List<String> extensions = parameter.getType() == PickerMediaParameter.TYPE_PICTURE ? PICTURE
                : parameter.getType() == PickerMediaParameter.TYPE_VIDEO ? VIDEO : AUDIO;
        Map<String, File> files = new LinkedHashMap<>();
        for (MediaModel model : parameter.getPickerData()) {
            if (model.getPath() != null && new File(model.getPath()).isFile()) {
                files.put(model.getPath(), new File(model.getPath()));
            }
        }
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), extensions, files, 0);
        }
        List<MediaModel> models = new ArrayList<>();
        for (File file : files.values()) {
            MediaModel model = new MediaModel();
            model.setName(file.getName());
            model.setPath(file.getAbsolutePath());
            model.setDuration(parameter.getType() == PickerMediaParameter.TYPE_PICTURE ? "" : duration(file));
            model.setSize(size(file.length()));
            models.add(model);
        }
        return models;
    }

    private static void collect(File dir, List<String> extensions, Map<String, File> out, int depth) {
        File[] children = dir == null || depth > MAX_DEPTH ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, extensions, out, depth + 1);
            } else {
                String name = child.getName();
                int dot = name.lastIndexOf('.');
                if (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                    out.put(child.getAbsolutePath(), child);
                }
            }
        }
    }

    /** "mm:ss" read with MediaMetadataRetriever; "00:00" when the file cannot be read. */
    private static String duration(File file) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                ms = Long.parseLong(value.trim());
            }
        } catch (Exception ignored) {
            // unreadable or unsupported file: no duration
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String size(long bytes) {
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0));
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MediaModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_media, parent, false);
            MediaModel model = items.get(position);
            ((TextView) view.findViewById(R.id.picker_name)).setText(model.getName());
            ((TextView) view.findViewById(R.id.picker_path)).setText(model.getPath());
            String duration = model.getDuration();
            ((TextView) view.findViewById(R.id.picker_info)).setText(
                    duration == null || duration.isEmpty() ? model.getSize() : duration + "  " + model.getSize());
            ((CheckBox) view.findViewById(R.id.picker_check)).setChecked(checked.contains(model.getPath()));
            return view;
        }
    }
}
