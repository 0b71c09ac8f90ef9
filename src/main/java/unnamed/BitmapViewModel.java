package unnamed;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * A view model that hands a bitmap between a screen and the crop dialog, which finds it by class
 * through the back stack entry.
 */
public abstract class BitmapViewModel extends ViewModel {

    public abstract LiveData<Bitmap> getBitmapLiveData();

    /**
     * Both screens must use the same subclass, because the dialog looks it up by class.
     */
    public abstract void setBitmap(Bitmap bitmap);
}
