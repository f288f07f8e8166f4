/*
 * Base for home screen fragments. On creation it copies id, context and the focus flag from the
 * arguments into fields that subclasses read through final getters, and it reports a menu
 * statistic. Once the activity is created, it clears the background image. Subclasses can override
 * onReportStatistic to change or suppress the report.
 */
package ru.vellanix.proximabox.screens.home;

import android.os.Bundle;

import ru.vellanix.proximabox.activityextentions.BackgroundManagerProvider;
import ru.vellanix.proximabox.statistic.StatisticHelper;
import ru.vellanix.proximabox.utility.Utility;

public abstract class BaseFragment extends AnimationLayerFragment {

    public final static String EXTRA_REQUIRED_REQUEST_FOCUS = "required_request_focus";

    private boolean mRequiredRequestFocus;
    private String mId;
    private String mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments nothing is read or reported, leaving id and context null and the focus
        // flag false; a missing focus key also reads as false.
        if (args != null) {
            setExtraId(args.getString("id", null));
            setExtraContext(args.getString("context", null));
            setExtraRequestFocus(args.getBoolean(EXTRA_REQUIRED_REQUEST_FOCUS));

            // The panel comes from the "rid" argument and the reference is the fragment id; rid
            // and title are null when absent.
            onReportStatistic("screen_home_fragment",
                    args.getString("rid"),
                    getExtraContext(),
                    getExtraId(),
                    args.getString("title")
            );
        }
    }

    protected void onReportStatistic(String screen, String panel, String context, String reference, String title) {
        StatisticHelper.reportMenu(getActivity(), screen, panel, context, reference, title);
    }

    protected final void setExtraRequestFocus(boolean value) {
        mRequiredRequestFocus = value;
    }

    protected final void setExtraId(String value) {
        mId = value;
    }

    protected final void setExtraContext(String value) {
        mContext = value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // clear background image for this page
        final BackgroundManagerProvider provider = Utility.getBackgroundManagerProvider(getActivity());
        // Activities that provide no background manager are skipped; passing null as the URL
        // clears the image.
        if (provider != null) {
            provider.getBackgroundManager().setBackgroundFromUrl(null);
        }
    }

    final protected String getExtraId() {
        return mId;
    }

    final protected String getExtraContext() {
        return mContext;
    }

    final protected boolean isExtraRequiredRequestFocus() {
        return mRequiredRequestFocus;
    }
}
