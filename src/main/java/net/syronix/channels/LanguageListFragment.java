/*
 * Screen for choosing a language. It reads an optional locale tag from its arguments, observes the
 * view model's list and selection, and asks it to load; when the list arrives, the entry matching
 * the tag is preselected. A tap stores the choice in the view model, writes it under "language"
 * into the saved state of the back stack entry named by argument, and navigates up.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import unnamed.ItemModel;
import unnamed.Listener;
import unnamed.SelectableItemAdapter;

public class LanguageListFragment extends LanguageListHiltBase {
    protected static final String BACK_STACK_ENTRY = "BACK_STACK_ENTRY";
    protected static final String INITIAL_LANGUAGE = "INITIAL_LANGUAGE";

    private LanguageListViewModel viewModel;
    private RecyclerView recyclerView;
    private String initialLanguage = null;
    private final SelectableItemAdapter adapter = new SelectableItemAdapter();

    /**
     * Runs on every selection change; the scroll is skipped until onViewCreated has set
     * recyclerView.
     */
    private void updateSelection(final ItemModel selectedLanguage) {
        adapter.setSelectedItem(selectedLanguage);
        if(recyclerView != null)
            recyclerView.scrollToPosition(adapter.getSelectedPosition());
    }

    private void updateLanguages(final List<ItemModel> languages) {
        adapter.setItems(languages);

        // With no INITIAL_LANGUAGE argument the tag is null, which matches the first item with a
        // null locale, the automatic entry; a tag such as "de_DE" matches a locale whose toString
        // gives that text.
        final ItemModel language = viewModel.findLanguage(initialLanguage, languages);
        // Selecting through the view model lets the updateSelection observer highlight and scroll
        // to the entry.
        if(language != null) viewModel.selectLanguage(language);
    }

    private void onCloseClicked(View view) {
        navigateUp();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LanguageListViewModel.class);

        Bundle args = getArguments();
        if(args != null) {
            if (args.containsKey(INITIAL_LANGUAGE))
                initialLanguage = args.getString(INITIAL_LANGUAGE);
        }

        // Both observers use the fragment, not its view, as lifecycle owner, so they stay
        // registered across view recreation.
        viewModel.getSelectedLanguage().observe(this, this::updateSelection);
        viewModel.getLanguages().observe(this, this::updateLanguages);
        viewModel.loadLanguages();
    }

    protected void navigateUp() {
        NavHostFragment.findNavController(this).navigateUp();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.language_list_title);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.language_list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemSelectedListener(new Listener<ItemModel>() {
            @Override
            public void onSelected(ItemModel object) {
                viewModel.selectLanguage(object);

                Bundle args = getArguments();
                if(args != null) {
                    // getInt yields 0 when the key is absent; the id chooses which back stack
                    // entry receives the result.
                    int backStackEntry = args.getInt(BACK_STACK_ENTRY);
                    NavHostFragment.findNavController(LanguageListFragment.this).getBackStackEntry(backStackEntry).getSavedStateHandle().set("language", object);
                }

                // Navigation comes after the result is stored, so the previous screen can read it
                // on return.
                navigateUp();
            }});

        View searchLayout = view.findViewById(R.id.search_layout);
        if(!isSearchVisible() && searchLayout != null)
            searchLayout.setVisibility(View.GONE);

        View backBtn = view.findViewById(R.id.back_button);
        if(backBtn != null)
            backBtn.setOnClickListener(this::onCloseClicked);
    }
}
