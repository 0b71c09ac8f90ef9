package net.syronix.metatrader4.ui.support;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This single method class is used as a placeholder fragment. This fragment performs no initialisation
 * of views or state and is entirely empty. It only wraps an empty view that does nothing.
 */
public class PlaceHolder extends Fragment
{
  /**
   * Returns a bare View instead of inflating a layout, so the fragment occupies its slot without
   * touching the container or saved state.
   */
  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Uses the host activity as context, so this must run while attached, as onCreateView normally
    // is.
    return new View(getActivity ());
  }
}
