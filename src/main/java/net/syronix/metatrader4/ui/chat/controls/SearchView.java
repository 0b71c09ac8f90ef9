/*
 * A frame holding one search input that forwards its text changes and submits to a single
 * QueryListener. From API 17 it wraps a platform android.widget.SearchView; below that it uses a
 * RobotoEditText with a search icon and a search keyboard action. Only one of searchView and
 * queryEdit is ever created, so setQuery checks both. The inner listeners read queryListener when
 * they fire, so the listener can be set or replaced at any time. With no listener set, each inner
 * callback returns false.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.common.ui.RobotoEditText;
import net.syronix.metatrader4.R;

public class SearchView  extends FrameLayout {

    private android.widget.SearchView searchView;
    private TextView queryEdit;
    private QueryListener queryListener = null;

    /**
     * Mirrors the platform query listener: true means the listener handled the event.
     */
    public interface QueryListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Platform SearchView on API 17+, plain edit field otherwise
        if (Build.VERSION.SDK_INT >= 17) {
            setupSearchView(context, attrs);
        } else {
            setupEditText(context, attrs);
        }
    }

    private void setupSearchView(Context context, AttributeSet attrs) {
        android.widget.SearchView.OnQueryTextListener queryTextChanged =
                new android.widget.SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false when no listener is set lets the platform SearchView
                        // perform its default action.
                        return queryListener != null && queryListener.onQueryTextChange(newText);
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return queryListener != null && queryListener.onQueryTextSubmit(query);
                    }
                };

        // Passing attrs lets layout attributes reach the inner view as well as this frame.
        if (attrs != null) {
            searchView = new android.widget.SearchView(context, attrs);
        } else {
            searchView = new android.widget.SearchView(context);
        }
        searchView.setOnQueryTextListener(queryTextChanged);
        addView(searchView);
    }

    private void setupEditText(Context context, AttributeSet attrs) {
        final TextWatcher queryTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including setText from setQuery; the listener's return
                // value is ignored here.
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId is not checked, so any editor action on this field counts as a submit
                // of its current text.
                if (queryListener != null) {
                    return queryListener.onQueryTextSubmit(v.getText().toString());
                }

                return false;
            }
        };

        // The same attrs apply here, so the field also picks up the layout's attributes.
        queryEdit = new RobotoEditText(context, attrs);
        // Places the search icon at the left of the field.
        queryEdit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_search), null, null, null);
        queryEdit.addTextChangedListener(queryTextWatcher);
        queryEdit.setOnEditorActionListener(editorActionListener);
        queryEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryEdit);
    }

    public void setQuery(CharSequence query, boolean submit) {
        if (searchView != null) {
            // The platform view handles submit itself and reaches queryListener through the inner
            // listener.
            searchView.setQuery(query, submit);
        }
        if (queryEdit != null) {
            // setText already triggers a change callback through the text watcher, so the submit
            // call below comes after the listener has seen the new text.
            queryEdit.setText(query);
            if (submit && queryListener != null) {
                queryListener.onQueryTextSubmit(query.toString());
            }
        }
    }

    public void setOnQueryTextListener(QueryListener listener) {
        // Passing null stops forwarding; callbacks then return false.
        queryListener = listener;
    }
}
