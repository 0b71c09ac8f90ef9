/*
 * Fragment that inflates fragment_choose_chat as its view, passing false so inflation does not
 * attach it to the container.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


public class ChooseChatFragment extends BaseMenuFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_choose_chat, container, false);
    }
}
