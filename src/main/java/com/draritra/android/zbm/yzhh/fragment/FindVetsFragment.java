/*
 * Runs the find-a-vet screen: a header with back and search, a three-tab filter bar, and an
 * embedded list fragment that does the loading. Each filter writes its value into a public field
 * of that child fragment and resets its PAGE to 1. Search text and sort order come from this
 * fragment. Area and specialty come back from picker activities through onActivityResult. Because
 * every filter value is held on the child fragment, each reload combines the latest search, area,
 * specialty and order. onCreateView must bind every view field before initView attaches listeners
 * that use them.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.activity.VetsSpecialActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class FindVetsFragment extends QHFragment{
	
	/**
	 * Request codes for the two pickers. onActivityResult checks them together with each picker's
	 * own result code, 100 for area and 2 for specialty, to tell the two results apart.
	 */
	private int REQ_LOCATION = 1;
	private int REQ_SPECIAL = 2;
	
	private TextView tv_location,tv_special,tv_comprehensive,tv_tips,tv_homeTitle;
	private LinearLayout layout_location,layout_special,layout_comprehensive;
	private ImageView image_location,image_special,image_comprehensive,image_search;
	private RelativeLayout relay_search,img_back_btn;
	private EditText chattitle;
	/**
	 * Child list fragment that does the loading. This class sets its PAGE, SEARCH, ORDER,
	 * QTSAREAID and QTSSPECIALTYID fields and then calls startgetvetslistjob.
	 */
	private VetsListFragment vetsf;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_findvet, null);
		fitHeader(rootView );
		// The list fragment is declared inside fragment_findvet, so it is fetched from the child
		// fragment manager rather than created here. It is available once the inflate above has
		// run.
		vetsf = (VetsListFragment)getChildFragmentManager().findFragmentById(R.id.doctorsFragment);
		layout_location = (LinearLayout)rootView.findViewById(R.id.layout_location);
        layout_special = (LinearLayout)rootView.findViewById(R.id.layout_special);
        layout_comprehensive = (LinearLayout)rootView.findViewById(R.id.layout_comprehensive);
        
        tv_location = (TextView)rootView.findViewById(R.id.tv_location);
        tv_special = (TextView)rootView.findViewById(R.id.tv_special);
        tv_comprehensive = (TextView)rootView.findViewById(R.id.tv_comprehensive);
        
        image_location =(ImageView)rootView.findViewById(R.id.image_location);
        image_special=(ImageView)rootView.findViewById(R.id.image_special);
        image_comprehensive =(ImageView)rootView.findViewById(R.id.image_comprehensive);
        
        tv_tips = (TextView)rootView.findViewById(R.id.tv_tips);
		tv_homeTitle = (TextView)rootView.findViewById(R.id.homeTitle);
		
        
	    
	    image_search = (ImageView)rootView.findViewById(R.id.image_search);
	    chattitle = (EditText)rootView.findViewById(R.id.chatTitle);
	    chattitle.setSelection(image_search.getWidth());
	    img_back_btn = (RelativeLayout)rootView.findViewById(R.id.backBtn);
	    
        // Runs last because every listener it installs dereferences the fields bound above, and a
        // field left unbound would throw inside a click handler.
        initView();
        
		return  rootView;
	}
	
	private void initView(){
		tv_homeTitle.setText("找兽医师");
		
		// Back finishes the whole host activity instead of popping this fragment.
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// A new search always restarts at page 1, so results from an earlier page number are not
		// carried into the new query. Area, specialty and order already stored on vetsf still
		// apply.
		image_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vetsf.PAGE = 1;
				vetsf.SEARCH =  chattitle.getText().toString();
				vetsf.startgetvetslistjob();
			}
		});
		chattitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            // Only the keyboard's search action is consumed, and it runs the same steps as the
	            // search icon. Any other action returns false so the EditText keeps its default
	            // handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
	                //先隐藏键盘  
	            	((InputMethodManager) chattitle.getContext().getSystemService(  
	                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()  
	                        .getCurrentFocus().getWindowToken(),  
	                        InputMethodManager.HIDE_NOT_ALWAYS);  
	                
	                vetsf.PAGE = 1;
	    			vetsf.SEARCH =  chattitle.getText().toString();
					vetsf.startgetvetslistjob();
	                
	                return true;  
	            }  
	            return false;  
	        }  
	    });
		
		
		
		
		// Loaded once and captured by all three tab handlers, so each click only swaps references.
		// FROT_COLOR with white text and a white arrow marks the active tab, and a white
		// background with gray text and a gray arrow marks the others.
		final Drawable img_white = getActivity().getResources().getDrawable(R.drawable.down_mark_white);
		final Drawable img_gray = getActivity().getResources().getDrawable(R.drawable.down_mark);
		final Drawable backgroundfrot = getActivity().getResources().getDrawable(R.drawable.FROT_COLOR);
		final Drawable backgroundwhite = getActivity().getResources().getDrawable(R.drawable.COLOR_WHITE);
		final int white = getActivity().getResources().getColor(R.drawable.COLOR_WHITE);
		final int gray = getActivity().getResources().getColor(R.color.hint_foreground_material_light);
		
		
		// Highlights the area tab and opens the area picker. The chosen area comes back later
		// through onActivityResult, not here.
		layout_location.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				layout_location.setBackgroundDrawable(backgroundfrot);
				tv_location.setTextColor(white);
				image_location.setImageDrawable(img_white);				
				layout_special.setBackgroundDrawable(backgroundwhite);
				tv_special.setTextColor(gray);
				image_special.setImageDrawable(img_gray);
				layout_comprehensive.setBackgroundDrawable(backgroundwhite);
				tv_comprehensive.setTextColor(gray);
				image_comprehensive.setImageDrawable(img_gray);
				
				Intent lointent = new Intent();
				// Sends "hasall" as "1" to ChooseAreaActivity. The activity's handling of this
				// extra is not visible in this class.
				lointent.putExtra("hasall", "1");
				lointent.setClass(getContext(), ChooseAreaActivity.class);
				// Called on the fragment, not the activity, so the result is routed back to this
				// fragment's onActivityResult with REQ_LOCATION.
				FindVetsFragment.this.startActivityForResult(lointent,REQ_LOCATION);
				
			}
		});
		
		
		// Same highlighting pattern with the specialty tab active, then opens VetsSpecialActivity
		// under REQ_SPECIAL.
		layout_special.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				layout_location.setBackgroundDrawable(backgroundwhite);
				tv_location.setTextColor(gray);
				image_location.setImageDrawable(img_gray);				
				layout_special.setBackgroundDrawable(backgroundfrot);
				tv_special.setTextColor(white);
				image_special.setImageDrawable(img_white);
				layout_comprehensive.setBackgroundDrawable(backgroundwhite);
				tv_comprehensive.setTextColor(gray);
				image_comprehensive.setImageDrawable(img_gray);
				
				Intent lointent = new Intent();
				lointent.setClass(getContext(), VetsSpecialActivity.class);
				FindVetsFragment.this.startActivityForResult(lointent,REQ_SPECIAL);
			}
		});
		
		
		// The sort tab opens the in-place popup instead of another activity, and the list reloads
		// from the popup's row handlers.
		layout_comprehensive.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				layout_location.setBackgroundDrawable(backgroundwhite);
				tv_location.setTextColor(gray);
				image_location.setImageDrawable(img_gray);				
				layout_special.setBackgroundDrawable(backgroundwhite);
				tv_special.setTextColor(gray);
				image_special.setImageDrawable(img_gray);
				layout_comprehensive.setBackgroundDrawable(backgroundfrot);
				tv_comprehensive.setTextColor(white);
				image_comprehensive.setImageDrawable(img_white);
				
				showpopwindow();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQ_LOCATION && resultCode == 100) {
			// The visible label comes from "AREA" and the code sent to the list from "AREACODE".
			// The tab text and the filter change together only when resultCode is 100.
			tv_location.setText(data.getStringExtra("AREA"));
			vetsf.QTSAREAID =  data.getStringExtra("AREACODE");
		}
		// The list reloads from page 1 when it resumes right after this, even when neither branch
		// matches, for example when the user backs out of the picker, so it refreshes with the
		// filters left unchanged. Data is only read inside the branches, where the result code
		// shows the picker sent it back.
		if (requestCode == REQ_SPECIAL && resultCode == 2) {
			tv_special.setText(data.getStringExtra("name"));
			vetsf.QTSSPECIALTYID =  data.getStringExtra("id");
		}
		vetsf.PAGE = 1;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
    /**
     * Builds a fresh popup on each call, with new views and listeners. Its three rows map to ORDER
     * "1", "2" and "3".
     */
    private void showpopwindow() {
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE); 
        // The anchor is looked up in the activity's view tree, not this fragment's root, so the
        // popup drops below the filter bar wherever the layout places it.
        LinearLayout layout_select=(LinearLayout)getActivity().findViewById(R.id.layout_select);
        View view = inflater.inflate(R.layout.popwindow_order, null);
        final RelativeLayout relay_comprehensive = (RelativeLayout)view.findViewById(R.id.relay_comprhensive);
        final RelativeLayout relay_good = (RelativeLayout)view.findViewById(R.id.relay_good);
        final RelativeLayout relay_peoples = (RelativeLayout)view.findViewById(R.id.relay_peoples);
        
        
        final RadioButton radbtn1 = (RadioButton)view.findViewById(R.id.radioButton1);
        final RadioButton radbtn2 = (RadioButton)view.findViewById(R.id.radioButton2);
        final RadioButton radbtn3 = (RadioButton)view.findViewById(R.id.radioButton3);
        
        final TextView tv_comprehensive1 = (TextView)view.findViewById(R.id.tv_comprehensive);
        final TextView tv_good = (TextView)view.findViewById(R.id.tv_good);
        final TextView tv_peoples = (TextView)view.findViewById(R.id.tv_peoples);
        
        // Pre-selects the radio button whose label matches the current tab text. For example, if
        // the tab shows tv_good's text, radbtn2 is checked and radbtn1 cleared. This runs before
        // any change listener is attached, so it does not trigger a reload.
        if(tv_comprehensive.getText().equals(tv_good.getText())){
        	radbtn1.setChecked(false);
        	radbtn2.setChecked(true);
        }
        if(tv_comprehensive.getText().equals(tv_peoples.getText())){
        	radbtn1.setChecked(false);
        	radbtn3.setChecked(true);
        }
        
        // Focusable plus a non-null background lets a touch outside the popup or the back key
        // dismiss it.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        window.setFocusable(true); 
        // A color of 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        window.setBackgroundDrawable(dw);
        
     // 得到屏幕的宽度  
        int screenwidth=getActivity().getResources().getDisplayMetrics().widthPixels;  
        
        // Overrides the WRAP_CONTENT width so the popup spans the full screen width in pixels.
        window.setWidth(screenwidth);
        window.showAsDropDown(layout_select);
        
        // Attached only after the pre-selection above. Each checked button forwards to its row's
        // click handler, so both ways of choosing share one path.
        radbtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    // The row handlers below only uncheck the other buttons, and unchecks are ignored
			    // here, so a tap reloads the list once.
			    if(isChecked){
			    	relay_comprehensive.callOnClick();
			    }
			}
		});
        radbtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked){
			    	relay_good.callOnClick();
			    }
			}
		});
        radbtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if(isChecked){
			    	relay_peoples.callOnClick();
			    }
			}
		});
        
        // Clicking a row and checking its radio button both end here. The handler unchecks the
        // other two buttons, writes the row's label into the sort tab and reloads the list from
        // page 1 with the matching ORDER value of "1", "2" or "3".
        relay_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radbtn2.setChecked(false);
				radbtn3.setChecked(false);
				
				window.dismiss();
				tv_comprehensive.setText(tv_comprehensive1.getText());
				vetsf.ORDER = "1";
				vetsf.PAGE = 1;
				vetsf.startgetvetslistjob();
			}
		});
        relay_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radbtn1.setChecked(false);
				radbtn3.setChecked(false);
				
				window.dismiss();
				tv_comprehensive.setText(tv_good.getText());
				vetsf.ORDER = "2";
				vetsf.PAGE = 1;
				vetsf.startgetvetslistjob();
			}
		});
        relay_peoples.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radbtn1.setChecked(false);
				radbtn2.setChecked(false);
				
				window.dismiss();
				tv_comprehensive.setText(tv_peoples.getText());
				vetsf.ORDER = "3";
				vetsf.PAGE = 1;
				vetsf.startgetvetslistjob();
			}
		});
       
       
       
        window.setOnDismissListener(new PopupWindow.OnDismissListener()  
        {  
            @Override  
            public void onDismiss()  
            {  
            }  
        });
        
    }

}
