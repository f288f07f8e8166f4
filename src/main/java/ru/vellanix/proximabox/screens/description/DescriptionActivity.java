/*
 * Shows the description screen for one entry and acts as the passive view of a presenter. onCreate
 * binds the views and wires listeners in onViewCreated, then builds a DescriptionComponent from
 * the "id" and "context" intent extras and registers the presenter (set through setPresenter) and
 * the component's model with LifecycleHelper. The presenter pushes header texts, descriptions,
 * image, related items and action buttons through the setters, and switches among progress,
 * content, placeholder and expanded-description states. Keys, clicks, grid selection and scrolling
 * onto edge progress items go back to the presenter; onDestroy removes that wiring in
 * onDestroyView.
 */
package ru.vellanix.proximabox.screens.description;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SpiceActivity;
import ru.vellanix.proximabox.activityextentions.ClosableContext;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.screens.overview.ListAdapter;
import ru.vellanix.proximabox.screens.overview.entity.ItemType;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.DrawableUtility;
import ru.vellanix.proximabox.utility.DynamicDataSourceSupplier;
import ru.vellanix.proximabox.utility.LifecycleHelper;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.RuValueFormatter;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.recyclerview.OnScrollToProgressRequest;
import ru.vellanix.proximabox.widget.recyclerview.ScrollObserver;

public final class DescriptionActivity extends SpiceActivity implements DescriptionContract.View, ClosableContext {

    /**
     * Guideline position as a fraction of the header width, used when the right-side header texts
     * are too long for compact mode.
     */
    private static final float DEFAULT_HEADER_GUDELINE_RATIO = 0.5f;
    private static final float DEFAULT_IMAGE_ASPECT = 1f;
    /**
     * Aspect differences up to this amount are treated as equal, so the image view keeps its
     * layout params.
     */
    private static final float ASPECT_TOLERANCE = 0.01f;
    /**
     * Sentinel for mImageAspect meaning no aspect is known; setImage then always applies new
     * layout params.
     */
    private static final int UNKNOWN_ASPECT = -1;
    private static final int TITLE_MAX_LINES = 2;
    private static final int DESCRIPTION1_MAX_LINES = 6;
    private static final int DESCRIPTION1_CAPTION_MAX_LINES = 3;
    /**
     * Compact header mode is used only if both right-side header lines are at most this many
     * characters; the age badge lowers the limit to the next constant.
     */
    private static final int COMPACT_HEADER_TEXT_LENGTH = 18;
    private static final int COMPACT_HEADER_TEXT_LENGTH_W_AGE_RESTRICTIONS = 11;
    /**
     * View type of the progress items that the scroll requests look for at the ends of the items
     * list.
     */
    private static final int PROGRESS_TYPE = ItemType.PROGRESS.toInt();

    @BindView(R.id.scrollable_container) ScrollView mScrollView;
    @BindView(R.id.progress) View mProgress;
    @BindView(R.id.placeholder_view) AppPlaceholderView mPlaceholderView;
    @BindView(R.id.logo) SimpleDraweeView mLogo;
    @BindDimen(R.dimen.description_header_logo_size) int mLogoSize;
    @BindView(R.id.header_left_line_1) TextView mHeaderLeftLine1;
    @BindView(R.id.header_left_line_2) TextView mHeaderLeftLine2;
    @BindView(R.id.position) TextView mPositionTextView;
    @BindView(R.id.age) TextView mAgeRestrictions;
    @BindView(R.id.header_right_line_1) TextView mHeaderRightLine1;
    @BindView(R.id.header_right_line_2) TextView mHeaderRightLine2;
    @BindView(R.id.description1) TextView mDescription1TextView;
    @BindView(R.id.expandDescription1) TextView mExpandDescription1Button;
    @BindView(R.id.description2) TextView mDescription2TextView;
    @BindView(R.id.expandDescription2) TextView mExpandDescription2Button;
    @BindView(R.id.expanded_description_scroll) View mExpandedDescriptionScrollView;
    @BindView(R.id.expanded_description) TextView mExpandedDescription;
    @BindView(R.id.image) SimpleDraweeView mImageView;
    @BindDimen(R.dimen.description_vertical_image_height) int mVerticalImageHeight;
    @BindDimen(R.dimen.description_horizontal_image_width) int mHorizontalImageWidth;
    @BindView(R.id.items_view) BaseGridView mItemsView;
    @BindView(R.id.buttons_container) ViewGroup mButtonsContainer;
    @BindView(R.id.actionbar_button) View mBackButton;
    @BindView(R.id.header_text_guideline) Guideline mHeaderGuideline;
    /**
     * End margin that the header guideline gets in compact mode.
     */
    @BindDimen(R.dimen.description_header_guideline_end) int mCompactModeGudeEndMargin;

    private final ListAdapter mItemsAdapter = new ListAdapter();
    /**
     * Kept in a field so onDestroyView can remove the same listener instance from the decor view's
     * tree observer.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener mGlobalFocusChangeListener = (oldFocus, newFocus) -> onFocusChanged(oldFocus, newFocus);

    private DescriptionContract.Presenter mPresenter;
    private ScrollObserver mScrollObserver;
    private DynamicDataSourceSupplier mImageDataSourceSupplier;
    private ButtonsContainerHelper mButtonsContainerHelper;
    private Unbinder mUnbinder;
    /**
     * Only reset in onDestroyView; compared in setImage to decide whether the image layout params
     * must change.
     */
    private float mImageAspect = UNKNOWN_ASPECT;
    /**
     * Null until the first setDescription1 call, so that call always applies a style; after that
     * the style is reapplied only when caption mode flips.
     */
    private Boolean mDescription1CaptionModeEnabled;

    /**
     * The lambdas read mPresenter when they fire, not when the field is initialized, so the
     * presenter can be set after construction.
     */
    private final ScrollObserver.Request mOnScrollToStart = new OnScrollToProgressRequest(0, PROGRESS_TYPE, mItemsAdapter, () -> mPresenter.onScrollToStartProgressItem());
    private final ScrollObserver.Request mOnScrollToEnd = new OnScrollToProgressRequest(1, PROGRESS_TYPE, mItemsAdapter, () -> mPresenter.onScrollToEndProgressItem());

    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            // Selection callbacks can report NO_POSITION or a position past the adapter's current
            // items, for example while the list is being replaced; both are ignored.
            if (mItemsAdapter.getItemCount() > position && position != RecyclerView.NO_POSITION) {
                mPresenter.onAnchorItemChanged(mItemsAdapter.getItem(position));
            }
        }
    };

    /**
     * Makes showContent move focus to the action buttons only once after each progress,
     * placeholder or expanded-description state, not on every refresh.
     */
    private boolean mRequestFocusToContent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views have to be bound in onViewCreated before the component is built, because the
        // presenter may call the view setters right away.
        setContentView(R.layout.activity_description);
        onViewCreated();

        String id = getIntent().getStringExtra("id");
        String context = getIntent().getStringExtra("context");
        DescriptionComponent component = DescriptionComponent.build(getApplicationContext(), this, id, context);
        LifecycleHelper.addObservers(this, mPresenter, component.getModel());

        // Statistics get the same id plus the "rid", "action" and "title" extras; any missing
        // extra is passed as null.
        StatisticHelper.reportMenu(this, "screen_description", getIntent().getStringExtra("rid"),
                getIntent().getStringExtra("action"), id, getIntent().getStringExtra("title"));
    }

    private void onViewCreated() {
        // Click listeners resolve mPresenter when invoked, so the presenter need not exist yet.
        mItemsAdapter.setItemClickListener((item) -> mPresenter.onItemClick(item));
        mUnbinder = ButterKnife.bind(this, this);
        // One global focus listener on the decor view drives scroll-to-top behavior in
        // onFocusChanged.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(mGlobalFocusChangeListener);
        setExpadDescriptionButtonsDrawable();
        mDescription1TextView.addOnLayoutChangeListener(mDescription1LayoutChangeListener);
        mDescription2TextView.addOnLayoutChangeListener(mDescription2LayoutChangeListener);

        mItemsView.setHasFixedSize(false);
        // A null animator turns off item change animations when setItems replaces the list.
        mItemsView.setItemAnimator(null);
        mItemsView.setAdapter(mItemsAdapter);
        mItemsView.addOnChildViewHolderSelectedListener(mOnSelectedListener);
        // The observer fires the start and end requests when scrolling reaches the progress items,
        // and is detached again in onDestroyView.
        mScrollObserver = new ScrollObserver(mItemsView);
        mScrollObserver.setStartRequest(mOnScrollToStart);
        mScrollObserver.setEndRequest(mOnScrollToEnd);
        mScrollObserver.attachListeners();

        mButtonsContainerHelper = new ButtonsContainerHelper(mButtonsContainer);
        mButtonsContainerHelper.setClickListener(button -> mPresenter.onActionButtonClick(button));
        // The screen starts in the progress state until the presenter shows content or a
        // placeholder.
        showProgress();
    }

    /**
     * Undoes onViewCreated: listeners are removed while the bound views are still present, and
     * mUnbinder.unbind() runs afterward because it clears the bound view fields.
     */
    private void onDestroyView() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(mGlobalFocusChangeListener);

        mScrollObserver.setStartRequest(null);
        mScrollObserver.setEndRequest(null);
        mScrollObserver.detachListeners();
        mScrollObserver = null;
        mItemsView.removeOnChildViewHolderSelectedListener(mOnSelectedListener);
        mItemsView.setAdapter(null);

        mDescription1TextView.removeOnLayoutChangeListener(mDescription1LayoutChangeListener);
        mDescription2TextView.removeOnLayoutChangeListener(mDescription2LayoutChangeListener);

        if (mImageDataSourceSupplier != null) {
            mImageDataSourceSupplier.close();
            mImageDataSourceSupplier = null;
        }
        // Reset so that a later setImage call applies layout params again.
        mImageAspect = UNKNOWN_ASPECT;

        mUnbinder.unbind();
        mUnbinder = null;

        mButtonsContainerHelper.setClickListener(null);
        mButtonsContainerHelper = null;

        mItemsAdapter.setItemClickListener(null);
    }

    @Override
    protected void onDestroy() {
        onDestroyView();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN counts; key repeats and ACTION_UP events pass to the
        // superclass.
        boolean handled = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (handled) {
            int keyCode = event.getKeyCode();
            if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_ESCAPE == keyCode) {
                // Back and Escape are consumed and handed to the presenter, which decides whether
                // to close via close() or do something else.
                mPresenter.onBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setPresenter(DescriptionContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public DescriptionContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Each state method sets all four views explicitly and clears the expanded text, so the result
     * does not depend on the previous state.
     */
    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.INVISIBLE);
        mPlaceholderView.setVisibility(View.INVISIBLE);
        mExpandedDescriptionScrollView.setVisibility(View.GONE);
        mExpandedDescription.setText(null);
        mRequestFocusToContent = true;
    }

    @Override
    public void showContent() {
        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.INVISIBLE);
        mExpandedDescriptionScrollView.setVisibility(View.GONE);
        mExpandedDescription.setText(null);
        // Focus goes to the buttons container only on the first showContent after another state.
        if (mRequestFocusToContent) {
            mRequestFocusToContent = false;
            mButtonsContainer.requestFocus();
        }
    }

    @Override
    public void showPlaceholder(Placeholder placeholder) {
        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.INVISIBLE);
        mPlaceholderView.setVisibility(View.VISIBLE);
        mExpandedDescriptionScrollView.setVisibility(View.GONE);
        mExpandedDescription.setText(null);
        // The placeholder's button is routed to the presenter, which decides what to retry or do.
        mPlaceholderView.bind(placeholder, (view) -> mPresenter.onPlaceholderButtonClick());
        mRequestFocusToContent = true;
    }

    /**
     * The expanded text is shown on top while the main scroll view stays visible underneath; focus
     * is requested again on the next showContent.
     */
    @Override
    public void showExpandedDescription(String description) {
        mProgress.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.INVISIBLE);
        mExpandedDescriptionScrollView.setVisibility(View.VISIBLE);
        mExpandedDescription.setText(description);
        mRequestFocusToContent = true;
    }

    @Override
    public void executeActor(Actor actor) {
        actor.execute(this);
    }

    /**
     * Remaining seconds are the millisecond gap between the expiry and the server clock, converted
     * to seconds: an expiry 90 000 ms after ServerTimeProvider.now() gives 90 s. A past expiry
     * gives a negative value.
     */
    @Override
    public String formatRentTime(final long expiresAtMillis){
        return getString(R.string.description_rent_end,
                    RuValueFormatter.formatDurationWidthRounding(TimeUnit.MILLISECONDS.toSeconds(expiresAtMillis - ServerTimeProvider.now()), this));
    }

    @Override
    public void setTitle(String title, boolean singleLine) {
        mHeaderLeftLine1.setSingleLine(singleLine);
        // Single-line mode caps the title at one line; otherwise it can wrap to TITLE_MAX_LINES.
        mHeaderLeftLine1.setMaxLines(singleLine ? 1 : TITLE_MAX_LINES);
        mHeaderLeftLine1.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        mHeaderLeftLine2.setText(subtitle);
        int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;
        mHeaderLeftLine2.setVisibility(visibility);
    }

    @Override
    public void setPosition(String position) {
        mPositionTextView.setText(position);
        int visibility = TextUtils.isEmpty(position) ? View.GONE : View.VISIBLE;
        mPositionTextView.setVisibility(visibility);
    }

    @Override
    public void setLogo(Image logo) {
        // A null image or null URL leaves url null. Utility.setImageFromUrl is still called, so
        // the view is updated with that null URL as well.
        String url = logo == null ? null : logo.getUrl();
        if (url != null) {
            // The logo URL is sized to the square logo dimension, mLogoSize by mLogoSize.
            url = Utility.configureUrlWithSizes(url, mLogoSize, mLogoSize);
        }
        int visibility = TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE;
        mLogo.setVisibility(visibility);
        Utility.setImageFromUrl(mLogo, url);
    }

    /**
     * Changing either right-side header line can switch the header between compact and percent
     * layout.
     */
    @Override
    public void setAdditionalTitle(String title) {
        mHeaderRightLine1.setText(title);
        updateHeaderGuidePosition();
    }

    @Override
    public void setAdditionalSubtitle(String subtitle) {
        mHeaderRightLine2.setText(subtitle);
        updateHeaderGuidePosition();
    }

    @Override
    public void setAgeRestriction(String ageRestriction) {
        mAgeRestrictions.setText(ageRestriction);
        int visibility = TextUtils.isEmpty(ageRestriction) ? View.GONE : View.VISIBLE;
        // The guideline is recomputed only when the badge's visibility actually changes, because
        // the compact text limit depends on it.
        if (mAgeRestrictions.getVisibility() != visibility) {
            mAgeRestrictions.setVisibility(visibility);
            updateHeaderGuidePosition();
        }
    }

    @Override
    public void setDescription1(String description, boolean isCaption) {
        // Style and max lines change only when caption mode flips: captions allow 3 lines and
        // never show the expand button, normal text allows 6 lines.
        if (mDescription1CaptionModeEnabled == null || mDescription1CaptionModeEnabled != isCaption) {
            mDescription1CaptionModeEnabled = isCaption;
            int style;
            if (isCaption) {
                style = R.style.DescriptionCaptionTextStyle;
                mDescription1TextView.setMaxLines(DESCRIPTION1_CAPTION_MAX_LINES);
                mExpandDescription1Button.setVisibility(View.GONE);
            } else {
                style = R.style.DescriptionTextStyle;
                mDescription1TextView.setMaxLines(DESCRIPTION1_MAX_LINES);
            }
            TextViewCompat.setTextAppearance(mDescription1TextView, style);
        }
        mDescription1TextView.setText(description);
        if (TextUtils.isEmpty(description)) {
            mExpandDescription1Button.setVisibility(View.GONE);
        }
        // The line layout is only known after the next layout pass, so the ellipsis check is
        // posted rather than run now.
        mDescription1TextView.post(() -> updateExpandDescription1ButtonVisibility());
    }

    @Override
    public void setDescription2(String description) {
        // Unlike description 1, description 2 is hidden entirely when empty.
        mDescription2TextView.setText(description);
        int visibility = TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
        mDescription2TextView.setVisibility(visibility);
        if (TextUtils.isEmpty(description)) {
            mExpandDescription2Button.setVisibility(View.GONE);
        }
        mDescription2TextView.post(() -> updateExpandDescription2ButtonVisibility());
    }

    /**
     * The image size comes from its aspect. Wide images (aspect > 1) get a fixed width, for
     * example width 300 and aspect 1.5 give height 200. Other images get a fixed height, for
     * example height 400 and aspect 0.5 give width 200. A null image uses aspect 1, so width
     * equals height.
     */
    @Override
    public void setImage(Image image) {
        int width;
        int height;
        float aspect = image == null ? DEFAULT_IMAGE_ASPECT : image.getAspect();
        if (aspect > 1) {
            width = mHorizontalImageWidth;
            height = (int)(width / aspect);
        } else {
            height = mVerticalImageHeight;
            width = (int)(aspect * height);
        }

        // Layout params change when no aspect is known, when the image switches between wide and
        // tall, or when the aspect moves by more than ASPECT_TOLERANCE.
        if (mImageAspect == UNKNOWN_ASPECT ||
                ((aspect > 1) != (mImageAspect > 1)) || Math.abs(mImageAspect - aspect) > ASPECT_TOLERANCE) {
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = width;
            params.height = height;
            mImageView.setLayoutParams(params);
        }

        // The image is requested at the computed height, so the server-side size matches the view.
        setImageFromUrl(image == null ? null : image.getUrl(), height);
    }

    @Override
    public void setItems(List<ListItem> items) {
        // An empty list clears the adapter and hides the grid, and no selection is kept.
        if (items.isEmpty()) {
            mItemsAdapter.setItems(Collections.<ListItem>emptyList());
            mItemsView.setVisibility(View.GONE);
        } else {
            int selectedPosition = -1;
            ListItem selection = null;
            int position = mItemsView.getSelectedPosition();
            if (position > -1 && mItemsAdapter.getItemCount() > position) {
                selection = mItemsAdapter.getItem(position);
            }
            // keep the selection on the same item after the list is replaced
            if (selection != null) {
                String selectionId = selection.getId();
                // Fast path: if the new list holds the selected item at the same position, the
                // grid needs no move. Otherwise the whole list is searched, for example an item
                // moved from position 3 to 5 gives setSelectedPosition(5).
                ListItem itemAtSelectedPosition = position >= items.size() ? null : items.get(position);
                if (itemAtSelectedPosition != null && ObjectsCompat.equals(itemAtSelectedPosition.getOrderId(), selectionId)) {
                    selectedPosition = position;
                } else {
                    // Lists.indexOf gives -1 when no item matches; the grid is then left at its
                    // current position.
                    selectedPosition = Lists.indexOf(items, (item) -> ObjectsCompat.equals(item.getOrderId(), selectionId));
                }
            }
            mItemsAdapter.setItems(items);
            // The grid is moved only when the item is found and its index changed.
            if (selectedPosition != -1 && selectedPosition != position) {
                mItemsView.setSelectedPosition(selectedPosition);
            }
            mItemsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setButtons(List<ActionButton> buttons) {
        mButtonsContainerHelper.setButtons(buttons);
    }

    private void setImageFromUrl(String url, int height) {
        // A width of 0 is passed, so only the height goes into the configured URL.
        url = Utility.configureUrlWithSizes(url, 0, height);
        if (TextUtils.isEmpty(url)) {
            // For an empty URL, a controller with no request replaces the old one (reusing it
            // through setOldController), and the dynamic supplier is closed so it stops feeding
            // the view.
            mImageView.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(null)
                    .setOldController(mImageView.getController())
                    .build()
            );
            if (mImageDataSourceSupplier != null) {
                mImageDataSourceSupplier.close();
                mImageDataSourceSupplier = null;
            }
        } else {
            // The supplier is created lazily and attached once; later calls only swap the URL.
            if (mImageDataSourceSupplier == null) {
                mImageDataSourceSupplier = new DynamicDataSourceSupplier();
                mImageDataSourceSupplier.attach(mImageView);
            }
            mImageDataSourceSupplier.setImage(url, null);
        }
    }

    // re-check the expand buttons when the width of a description changes
    private final View.OnLayoutChangeListener mDescription1LayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // Only width changes count, because the width decides where lines wrap and whether the
        // text gets an ellipsis.
        boolean sizeChanged = (oldRight - oldLeft) != (right - left);
        if (sizeChanged) {
            mDescription1TextView.post(() -> updateExpandDescription1ButtonVisibility());
        }
    };

    /**
     * Same width check as for description 1, applied to description 2.
     */
    private final View.OnLayoutChangeListener mDescription2LayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        boolean sizeChanged = (oldRight - oldLeft) != (right - left);
        if (sizeChanged) {
            mDescription2TextView.post(() -> updateExpandDescription2ButtonVisibility());
        }
    };

    @OnClick(R.id.expandDescription1)
    void onExpandDescription1ButtonClick() {
        mPresenter.onExpandDescription1Click();
    }

    @OnClick(R.id.expandDescription2)
    void onExpandDescription2ButtonClick() {
        mPresenter.onExpandDescription2Click();
    }

    @OnClick(R.id.actionbar_button)
    void onBackButtonClick() {
        mPresenter.onBackPressed();
    }

    private void setExpadDescriptionButtonsDrawable() {
        // Both expand buttons get a right chevron tinted with the text_button color list. Each
        // button gets its own getTintedDrawable call.
        ColorStateList colors = ResourcesCompat.getColorStateList(getResources(), R.color.text_button, getTheme());


        Drawable rightDrawable1 = DrawableUtility.getTintedDrawable(this, R.drawable.vc_right_chevron, colors);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mExpandDescription1Button, null, null, rightDrawable1, null);

        Drawable rightDrawable2 = DrawableUtility.getTintedDrawable(this, R.drawable.vc_right_chevron, colors);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mExpandDescription2Button, null, null, rightDrawable2, null);
    }

    private void updateHeaderGuidePosition() {
        // Example: with the age badge visible the limit is 11, so a 12-character right line
        // switches to percent mode.
        final int textLen = (mAgeRestrictions.getVisibility() == View.GONE) ?
                COMPACT_HEADER_TEXT_LENGTH : COMPACT_HEADER_TEXT_LENGTH_W_AGE_RESTRICTIONS;
        if (mHeaderRightLine1.length() <= textLen && mHeaderRightLine2.length() <= textLen) {
            // Setting -1 clears the percent mode so the end margin takes effect; the else branch
            // clears the end in the same way before setting the percent.
            mHeaderGuideline.setGuidelinePercent(-1);
            mHeaderGuideline.setGuidelineEnd(mCompactModeGudeEndMargin);
        } else {
            mHeaderGuideline.setGuidelineEnd(-1);
            mHeaderGuideline.setGuidelinePercent(DEFAULT_HEADER_GUDELINE_RATIO);
        }
    }

    private void updateExpandDescription1ButtonVisibility() {
        // Posted runnables can run after onDestroyView has unbound the views, so the view fields
        // may be null by then.
        if (mDescription1TextView == null) {
            return;
        }
        if (mDescription1TextView.getVisibility() != View.VISIBLE ||
                Boolean.TRUE.equals(mDescription1CaptionModeEnabled)) {
            mExpandDescription1Button.setVisibility(View.GONE);
            return;
        }
        // getLayout is null before the first layout; the button then stays as it was until the
        // layout listener posts another check.
        Layout l = mDescription1TextView.getLayout();
        if (l != null) {
            int lastLine = l.getLineCount() - 1;
            // An ellipsis on the last visible line means the text was cut at max lines, so only
            // then is the expand button useful.
            boolean ellipsisVisible = l.getEllipsisCount(lastLine) > 0;
            int visibility = ellipsisVisible ? View.VISIBLE : View.GONE;
            if (mExpandDescription1Button.getVisibility() != visibility) {
                mExpandDescription1Button.setVisibility(visibility);
            }
        }
    }

    private void updateExpandDescription2ButtonVisibility() {
        if (mDescription2TextView == null) {
            return;
        }
        // A hidden description 2 (empty text) never shows its expand button.
        if (mDescription2TextView.getVisibility() != View.VISIBLE) {
            mExpandDescription2Button.setVisibility(View.GONE);
            return;
        }
        Layout l = mDescription2TextView.getLayout();
        if (l != null) {
            int lastLine = l.getLineCount() - 1;
            boolean ellipsisVisible = l.getEllipsisCount(lastLine) > 0;
            int visibility = ellipsisVisible ? View.VISIBLE : View.GONE;
            if (visibility != mExpandDescription2Button.getVisibility()) {
                mExpandDescription2Button.setVisibility(visibility);
            }
        }
    }

    /**
     * Focusing the back button scrolls to the top. Focus entering the buttons container from
     * outside also scrolls to the top, unless it comes from description 1's expand button or from
     * another direct child of the container.
     */
    private void onFocusChanged(View oldFocus, View newFocus) {
        if (newFocus == mBackButton) {
            mScrollView.smoothScrollTo(0, 0);
        } else if (mButtonsContainer.findFocus() != null) {
            if (oldFocus != null && oldFocus != mExpandDescription1Button && mButtonsContainer.indexOfChild(oldFocus) == -1) {
                mScrollView.smoothScrollTo(0, 0);
            }
        }
    }

}
