// Small stand-in for the com.quexin.pickmedialib media picker, which no registry here serves:
// opens PickerMediaActivity with the parameter and reads back the files it returns.
package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResutl> {

    /** The request code of the last launch, for a result that carries none (a cancel). */
    private int lastRequestCode;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerMediaParameter input) {
        PickerMediaParameter parameter = input == null ? new PickerMediaParameter() : input;
        lastRequestCode = parameter.getRequestCode();
        return new Intent(context, PickerMediaActivity.class)
                .putExtra(PickerMediaActivity.EXTRA_PARAMETER, parameter);
    }

    @Override
    public PickerMediaResutl parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new PickerMediaResutl(false, lastRequestCode, null);
        }
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(PickerMediaActivity.EXTRA_RESULT);
        int requestCode = intent.getIntExtra(PickerMediaActivity.EXTRA_REQUEST_CODE, lastRequestCode);
        return new PickerMediaResutl(data != null && !data.isEmpty(), requestCode, data);
    }
}
