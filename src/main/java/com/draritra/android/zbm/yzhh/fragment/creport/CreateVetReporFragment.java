/*
 * Hosts two child fragments in one layout and shows one of them at a time, acting as a simple tab
 * switcher. onCreateView looks both children up by id, gives each a back-reference to this host,
 * and leaves the index child visible. The children later call setShowTab to switch. setShowTab
 * hides both views, then makes one visible for position 0 or 2 and records the requested position
 * in tPos.
 */
package com.draritra.android.zbm.yzhh.fragment.creport;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class CreateVetReporFragment extends QHFragment {

    View rootView = null;
    CreateVetReporIndexFragment createVetReporIndexFragment;
    public CreateVetReporIndexFragment getCreateVetReporIndexFragment() {
        return createVetReporIndexFragment;
    }

    public ReportMyGoodsFragment getReportMyGoodsFragment() {
        return reportMyGoodsFragment;
    }

    ReportMyGoodsFragment reportMyGoodsFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.create_vet_report, container, false);

        // The children come from the inflated layout through the child fragment manager, so the
        // layout must declare both ids with these fragment types or the casts fail.
        createVetReporIndexFragment = (CreateVetReporIndexFragment) getChildFragmentManager().findFragmentById(R.id.createVetReporIndexFragment);
        reportMyGoodsFragment = (ReportMyGoodsFragment) getChildFragmentManager().findFragmentById(R.id.reportMyGoodsFragment);

        createVetReporIndexFragment.setCvrHost(this);
        reportMyGoodsFragment.setCvrHost(this);

        // Both views are hidden first and then only the index view is shown, so the screen opens
        // on the index while tPos is still -1.
        createVetReporIndexFragment.getView().setVisibility(View.GONE);
        reportMyGoodsFragment.getView().setVisibility(View.GONE);
        createVetReporIndexFragment.getView().setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Stays -1 until setShowTab is first called, because onCreateView does not set it.
     */
    int tPos = -1;

    public int gettPos() {
        return tPos;
    }

    /**
     * Only 0 and 2 make a view visible; any other value, such as the 1 sent by the goods
     * fragment's add button, leaves both hidden but is still stored in tPos.
     */
    public void setShowTab(int posi){
        createVetReporIndexFragment.getView().setVisibility(View.GONE);
        reportMyGoodsFragment.getView().setVisibility(View.GONE);
        if(posi == 0){
            createVetReporIndexFragment.getView().setVisibility(View.VISIBLE);
        } else if (posi == 2){
            reportMyGoodsFragment.getView().setVisibility(View.VISIBLE);
            // The goods adapter is refreshed each time its tab is shown, so rows removed or
            // changed while it was hidden are redrawn.
            reportMyGoodsFragment.getReportMyGoodAdapter().notifyDataSetChanged();
        }
        tPos = posi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
