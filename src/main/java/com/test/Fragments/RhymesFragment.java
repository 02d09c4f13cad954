/*
 * Shows a list of rhyme videos, loaded from a default endpoint together with locally stored blocks
 * from RhymeVideos. On resume it starts SaveRhymeJobService and listens on the EventBus for
 * RHYME_SAVED. Each such event reloads the list on the main thread and shows a toast, and the
 * listener is removed again on pause. A static weak reference to the newest instance lets other
 * code call reloadRhymes through refreshIfVisible without keeping the fragment alive. The root
 * view is inflated once and reused when the view is recreated.
 */
package com.test.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Services.SaveRhymeJobService;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppUtils;
import com.test.Utils.Analytics;
import com.test.Utils.EventCodes;
import com.test.Utils.GeneralUtils;
import com.test.Utils.events.EventBus;
import com.test.Views.UniversalRecyclerView;
import com.test.Views.ViewHolderContainer;
import com.test.database.RhymeVideos;
import com.test.gamesAndTools.GamesActivity;
import com.test.viewholders.YoutubeVideoViewHolder;

import java.lang.ref.WeakReference;

public class RhymesFragment extends BaseFragment implements EventBus.EventListener {


    /**
     * Holds whichever instance last ran onCreateView. Once that fragment is garbage collected,
     * get() returns null. It is typed as BaseFragment, so the cast in refreshIfVisible assumes the
     * stored fragment is a RhymesFragment.
     */
    public static WeakReference<BaseFragment> currentInstance;
    private View rootView;
    private UniversalRecyclerView rhymesList;

    public RhymesFragment() {
    }

    /**
     * Reloads the list of the most recent instance if it still exists. It does nothing when no
     * instance has built its view yet or the reference has been cleared. Only the reference is
     * checked, not whether the fragment is on screen.
     */
    public static void refreshIfVisible() {
        if (currentInstance != null && currentInstance.get() != null) {
            RhymesFragment fragment = (RhymesFragment) currentInstance.get();
            fragment.reloadRhymes();
        }
    }

    /**
     * Needs rhymesList to be set, which onCreateView does before onActivityCreated calls this.
     */
    private void loadRhymes() {
        rhymesList.loadPageData(ApiEndpoints.defaultUrl, RhymeVideos.getLocalBlocks());
    }

    /**
     * Does the same load as loadRhymes and then switches the list to four columns.
     */
    private void reloadRhymes() {
        rhymesList.loadPageData(ApiEndpoints.defaultUrl, RhymeVideos.getLocalBlocks());
        rhymesList.setColumnCount(4);
    }

    @Override
    public boolean onEvent(int eventCode, Object... args) {
        if (eventCode == EventCodes.RHYME_SAVED) {
            // Runs the reload and toast through runOnMain so the view work happens on the main
            // thread, whichever thread the save event is posted from.
            GeneralUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    loadRhymes();
                    AppUtils.showShortToast("Rhyme Saved");
                }
            });
        }
        // Returns false for every event code, including RHYME_SAVED.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        loadRhymes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The view is kept across onCreateView calls so the list and its loaded data survive view
        // recreation. When it is reused, it is detached from its previous parent below, because a
        // view cannot be added to a second parent.
        if (null == rootView) {

            rootView = inflater.inflate(R.layout.fragment_rhymes, container, false);

            rhymesList = (UniversalRecyclerView) rootView.findViewById(R.id.question_detail_list_l);
            rhymesList.setPageId("RhymesFragment");


            TextView gamesButton = (TextView) rootView.findViewById(R.id.share_friend);
            gamesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackCategory("RF_GAME_CLICK");
                    startActivity(new Intent(getActivity(), GamesActivity.class));
                }
            });
            // The snap helper is created but never attached to the list.
            LinearSnapHelper snapHelper = new LinearSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int targetPos, int deltaPos) {
                    targetPos = super.findTargetSnapPosition(layoutManager, targetPos, deltaPos);

                    View targetView = rhymesList.getLayoutManager().findViewByPosition(targetPos);
                    // A target outside the laid-out range has no view, so the position is returned
                    // unchanged.
                    if (null == targetView) return targetPos;
                    View container = targetView.findViewById(R.id.dummy_container);
                    if (null == container) return targetPos;

                    if (container instanceof ViewHolderContainer) {
                        ViewHolderContainer holder = (ViewHolderContainer) container;
                        boolean isHeader = holder.getViewHolder() instanceof YoutubeVideoViewHolder;
                    }

                    return targetPos;
                }
            };

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        }

        // Updated on every onCreateView, including when the cached view is reused, so
        // refreshIfVisible always targets the newest instance.
        currentInstance = new WeakReference<BaseFragment>(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this, EventCodes.RHYME_SAVED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here and unregistered in onPause, so saves reported while the
        // fragment is paused do not reload the list.
        EventBus.getInstance().register(this, EventCodes.RHYME_SAVED);
        // The built-in rhymes are saved one file per start; each saved rhyme posts RHYME_SAVED.
        getActivity().startService(new Intent(getActivity(), SaveRhymeJobService.class));
    }


}
