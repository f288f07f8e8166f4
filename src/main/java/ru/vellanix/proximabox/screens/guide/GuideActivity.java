/*
 * Walks the user through a two-step guide, where each step shows a remote-control picture, a
 * screen picture and HTML-formatted text. onCreate binds the views and draws step 0. The button
 * moves on to step 1. Pressing it again records the guide as seen through GuideModel and reopens
 * the home screen with the item passed in the launching intent.
 */
package ru.vellanix.proximabox.screens.guide;

import android.os.Bundle;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.text.HtmlCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Item;

public final class GuideActivity extends AppCompatActivity {
    /**
     * Intent key for the Item handed on when the home screen is reopened; it is read only when the
     * last step is left.
     */
    public static final String EXTRA_ITEM = "item"; //Item.class

    private GuideModel mModel;

    @BindView(R.id.remote_control)
    AppCompatImageView mRemoteControlView;

    @BindView(R.id.screen_image)
    AppCompatImageView mScreenImage;

    @BindView(R.id.text)
    TextView mTextView;

    /**
     * Current guide step, 0 or 1; setGuide accepts no other value.
     */
    private int mStep = 0;

    private Unbinder mUnbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = new GuideModel(this);
        setContentView(R.layout.activity_guide);
        // Binding must follow setContentView so the lookups find the inflated views; onDestroy
        // releases it.
        mUnbinder = ButterKnife.bind(this);
        setGuide(mStep);
    }

    @Override
    protected void onDestroy() {
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroy();
    }

    private void setGuide(int step) {
        final int remoteControlImgRes;
        final int screenImgRes;
        final int textRes;
        // Each step picks three resources; any step other than 0 or 1 ends in AssertionError, so
        // mStep must stay in that range.
        switch (step) {
            case 0:
                remoteControlImgRes = R.drawable.guide_channels_remote_control;
                screenImgRes = R.drawable.guide_channels_screen;
                textRes = R.string.guide_channels_text;
                break;
            case 1:
                remoteControlImgRes = R.drawable.guide_search_remote_control;
                screenImgRes = R.drawable.guide_search_screen;
                textRes = R.string.guide_search_text;
                break;
            default:
                throw new AssertionError();
        }

        mRemoteControlView.setImageResource(remoteControlImgRes);
        mScreenImage.setImageResource(screenImgRes);
        // The string resource holds HTML markup, so it is parsed into styled spans in legacy mode
        // before display.
        final Spanned html = HtmlCompat.fromHtml(getString(textRes), HtmlCompat.FROM_HTML_MODE_LEGACY);
        mTextView.setText(html);
    }

    @OnClick(R.id.button)
    void onButtonClick() {
        // Step 0 only advances; from step 1 the guide is finished.
        if (mStep == 0) {
            mStep++;
            setGuide(mStep);
        } else {
            // Marks the guide as shown before leaving, so GuideModel.shouldShowGuide reports false
            // afterwards.
            mModel.onGuideShown();
            ActorFactory.createReopenHomeActivityActor(17, (Item) getIntent().getSerializableExtra(EXTRA_ITEM))
                    .execute(this);
        }
    }
}
