package net.syronix.channels;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;

import unnamed.BitmapViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Holds the bitmap passed between a screen and the crop dialog; setValue means it must be called
 * on the main thread.
 */
public class ChatCreateViewModel extends BitmapViewModel {

    private final MutableLiveData<Bitmap> bitmapLiveData = new MutableLiveData<>();

    @Override
    public LiveData<Bitmap> getBitmapLiveData() {
        return bitmapLiveData;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        bitmapLiveData.setValue(bitmap);
    }
}
