package net.syronix.channels;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;

import unnamed.BitmapViewModel;
import unnamed.MutableLiveValue;

/**
 * Holds a single bitmap; each setBitmap replaces the value that observers of getBitmap receive.
 */
public class ChatPropertiesViewModel extends BitmapViewModel {

    private final MutableLiveValue<Bitmap> bitmapData = new MutableLiveValue<>();

    @Override
    public LiveData<Bitmap> getBitmap() {
        return bitmapData;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        bitmapData.post(bitmap);
    }

}
