/*
 * Shows the fragment_dr layout with a header fitted by fitHeader and a back button whose click
 * opens a system-prompt dialog that has only a cancel button. The listener attached to that button
 * also calls finish() on the host activity as soon as it is constructed in onCreateView.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class DiagnoseReportIndexFragment extends QHFragment {

	private RelativeLayout imgbtn_back;

	@Override
	public void onAttach(@SuppressWarnings("deprecation") Activity activity){
		super.onAttach(activity);
	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dr, container, false);
		fitHeader(rootView);
		
		RelativeLayout drButton = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		OrderDealListener astartWriteListener  = new OrderDealListener();
		drButton.setOnClickListener(astartWriteListener);

		return rootView;
	}



	private class OrderDealListener implements View.OnClickListener {


		/**
		 * Runs when onCreateView creates the listener, so finish() is requested before the view is
		 * even returned.
		 */
		public OrderDealListener(){
			getActivity().finish();
		}


		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("系统提示");
			builder.setMessage("带取消 、中立、确定按钮的对话框");
			// The cancel handler is empty; the dialog simply closes when the button is pressed.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.show();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

}
