/*
 * Holds one Bitmap in LiveData for the BitmapViewModel contract. setBitmap posts the value, so it
 * can be called from any thread.
 */
package net.syronix.channels;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;

import unnamed.BitmapViewModel;
import androidx.lifecycle.MutableLiveData;

public class ChatPropertiesViewModel extends BitmapViewModel {

    private final MutableLiveData<Bitmap> bitmapData = new MutableLiveData<>();

    @Override
    public LiveData<Bitmap> getBitmapLiveData() {
        return bitmapData;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        bitmapData.postValue(bitmap);
    }

}
