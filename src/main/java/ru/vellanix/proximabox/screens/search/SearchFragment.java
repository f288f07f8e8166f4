/*
 * Hosts the search screen. An on-screen multiline keyboard types into the text field, each text
 * change is published through a relay the presenter reads via searchText, and the presenter
 * answers by switching the screen between progress, a placeholder and a result list. The instance
 * is retained, so the component, presenter and adapter from onCreate outlive view re-creation.
 * Views are bound in onViewCreated and released in onDestroyView. Each show method sets every
 * pane's visibility together and moves focus into the newly shown pane when the old one held it.
 */
package ru.vellanix.proximabox.screens.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.multilinekeyboard.KeyboardInputAdapter;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;
import ru.vellanix.proximabox.widget.recyclerview.SpacingDecoration;

public final class SearchFragment extends BaseFragment implements SearchContract.View {

    @BindView(R.id.placeholder_view)
    AppPlaceholderView mPlaceholderView;
    @BindView(R.id.text)
    EditText mEditText;
    @BindView(R.id.icon)
    View mSearchIcon;
    @BindView(R.id.underline)
    View mSearchUnderline;
    @BindView(R.id.keyboard)
    MultilineKeyboardView mKeyboardView;
    @BindView(R.id.progress)
    View mProgressView;
    @BindView(R.id.content)
    RecyclerView mContentView;

    private Unbinder mUnbinder;

    private SearchContract.Presenter mPresenter;

    /**
     * BehaviorRelay replays the latest text to a new subscriber and does not terminate.
     */
    private final BehaviorRelay<String> mSearchTextRelay = BehaviorRelay.create();
    private final KeyboardInputAdapter mKeyboardInputAdapter = new KeyboardInputAdapter();
    private final ListAdapter mAdapter = new ListAdapter();

    public SearchFragment() {
        // A retained fragment skips onCreate and onDestroy across configuration changes, so the
        // component is built once while views may be rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build calls setPresenter on this fragment, so mPresenter is set before the next line.
        // The value of getExtraContext becomes the search query.
        SearchComponent component = SearchComponent.build(getActivity(), this, getExtraContext());
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        // Set here rather than per view because the adapter lives as long as the fragment.
        mAdapter.setItemClickListener(item -> mPresenter.onItemClick(item));
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUnbinder = ButterKnife.bind(this, view);

        mKeyboardView.setOnKeyClickListener(mKeyboardInputAdapter);
        // Keys pressed on the on-screen keyboard are applied to the bound EditText.
        mKeyboardInputAdapter.setInputView(mEditText);

        mContentView.setLayoutManager(new LinearLayoutManager(getContext()));
        SpacingDecoration decoration = new SpacingDecoration();
        decoration.setBottom((int) getResources().getDimension(R.dimen.search_item_vertical_spacing));
        mContentView.addItemDecoration(decoration);
        mContentView.setAdapter(mAdapter);

        // Starts with an empty result list so the keyboard and search field are visible before the
        // first result.
        showSearchResults(Collections.emptyList());
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter first lets the retained adapter drop its link to the view being
        // destroyed.
        mContentView.setAdapter(null);

        mUnbinder.unbind();
        // Nulling the unbinder marks that views are no longer bound.
        mUnbinder = null;

        // Releases the EditText so the adapter holds no destroyed view.
        mKeyboardInputAdapter.resetInputView();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's callback into the presenter when the fragment ends.
        mAdapter.setItemClickListener(null);
        super.onDestroy();
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public SearchContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public Observable<String> searchText() {
        return mSearchTextRelay;
    }

    @Override
    public void showProgress() {
        // Captured before the list is hidden, since hiding a focused view loses its focus.
        boolean hadFocus = mContentView.getFocusedChild() != null;

        mProgressView.setVisibility(android.view.View.VISIBLE);
        setSearchTextVisibility(android.view.View.VISIBLE);
        mKeyboardView.setVisibility(android.view.View.VISIBLE);
        mContentView.setVisibility(android.view.View.GONE);
        mPlaceholderView.setVisibility(android.view.View.GONE);

        // Pointing next-focus-up at the keyboard itself keeps focus on it while there is no list
        // to move to.
        mKeyboardView.setNextFocusUpId(mKeyboardView.getId());

        if (hadFocus) {
            mKeyboardView.requestFocus();
        }
    }

    @Override
    public void showPlaceholder(Placeholder placeholder) {
        boolean hadFocus = ((ViewGroup) getView()).getFocusedChild() != null;

        mProgressView.setVisibility(android.view.View.GONE);
        setSearchTextVisibility(android.view.View.GONE);
        mKeyboardView.setVisibility(android.view.View.GONE);
        mContentView.setVisibility(android.view.View.GONE);
        mPlaceholderView.setVisibility(android.view.View.VISIBLE);

        // The placeholder's button reports back to the presenter, for example to retry.
        mPlaceholderView.bind(placeholder, view -> mPresenter.onPlaceholderButtonClick());

        if (hadFocus) {
            mPlaceholderView.requestFocus();
        }
    }

    @Override
    public void showSearchResults(List<ListItem> items) {
        // When the placeholder held focus, the fragment's root view takes focus after the switch.
        boolean hadFocus = mPlaceholderView.getFocusedChild() != null;
        boolean hasItems = !items.isEmpty();

        mProgressView.setVisibility(android.view.View.GONE);
        setSearchTextVisibility(android.view.View.VISIBLE);
        // An empty list cannot take focus, and up from the keyboard stays on the keyboard.
        mContentView.setFocusable(hasItems);
        mKeyboardView.setVisibility(android.view.View.VISIBLE);
        // With results, moving up from the keyboard enters the list.
        mKeyboardView.setNextFocusUpId(hasItems ? mContentView.getId() : mKeyboardView.getId());
        mContentView.setVisibility(android.view.View.VISIBLE);
        mPlaceholderView.setVisibility(android.view.View.GONE);
        mAdapter.setItems(items);

        if (hadFocus) {
            getView().requestFocus();
        }
    }

    @Override
    public void executeActor(Actor actor) {
        actor.execute(getActivity());
    }

    @OnTextChanged(R.id.text)
    void onSearchTextChanged(CharSequence s) {
        // Fires on every edit, whether typed or entered from the on-screen keyboard; the relay's
        // subscribers decide how to handle the flow.
        mSearchTextRelay.accept(s.toString());
    }

    /**
     * The field, its icon and its underline always share one visibility.
     */
    private void setSearchTextVisibility(int visibility) {
        mEditText.setVisibility(visibility);
        mSearchIcon.setVisibility(visibility);
        mSearchUnderline.setVisibility(visibility);
    }
}
