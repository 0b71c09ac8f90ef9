/*
 * Counts displays through setInUse and recycles the bitmap once no display or load holds it. Only
 * a display marks the bitmap recyclable, so it is never recycled before being shown once.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycles its bitmap once it has been displayed and no display or loading reference remains.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable
{
  private int           displayCount;
  private int           loadingCount;
  private boolean       recyclable;

  private synchronized void recycleIfUnused()
  {
    if(displayCount > 0 || loadingCount > 0 || !recyclable)
      return;

    if(hasLiveBitmap())
      getBitmap().recycle();
  }

  private synchronized boolean hasLiveBitmap()
  {
    Bitmap bitmap = getBitmap();

    return bitmap != null && !bitmap.isRecycled();
  }

  public void setInUse(boolean reuse)
  {
    synchronized (this)
    {
      if(reuse)
      {
        displayCount ++;
        recyclable = true;
      }
      else
        displayCount --;
    }
    
    // Runs outside this lock because recycleIfUnused takes it itself; counts 1 then 0 recycle the
    // bitmap.
    recycleIfUnused();
  }
}
