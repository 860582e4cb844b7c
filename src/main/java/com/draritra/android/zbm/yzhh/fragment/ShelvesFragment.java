/*
 * Collects a price, stock and freight entry and hands them back to the activity that opened this
 * screen. The back button closes the host activity without extras. The save button checks the
 * three fields in order and stops at the first empty one with a prompt. Otherwise it puts the
 * three strings in the result intent and finishes.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class ShelvesFragment extends QHFragment{

	private TextView tvbtn_submit,tv_homeTitle;
	private EditText et_price,et_stock,et_freight;
	private Button btn_save;
	private RelativeLayout relay_back;
	private String price,stock,freight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shelves, null);
		fitHeader(rootView);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		et_price=(EditText) rootView.findViewById(R.id.et_price);
		et_stock=(EditText) rootView.findViewById(R.id.et_stock);
		et_freight=(EditText) rootView.findViewById(R.id.et_freight);
		btn_save=(Button) rootView.findViewById(R.id.btn_save_shelf);
		relay_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		
		// Back closes the whole host activity, so the caller receives none of the entered values.
		relay_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		price=et_price.getText().toString();
		stock=et_stock.getText().toString();
		freight=et_freight.getText().toString();
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// Values are read at click time, so later edits are what gets returned; nothing is
				// trimmed, so a field holding only spaces passes the empty check.
				String PRICE=et_price.getText().toString();
				String STOCK=et_stock.getText().toString();
				String FREIGHT=et_freight.getText().toString();
				// Price, then stock, then freight: only the first empty field is reported, e.g.
				// empty stock and freight shows only the stock prompt.
				if (PRICE.length()==0) {
					Toast.makeText(getContext(), "请输入商品价格", 2000).show();
				}else if (STOCK.length()==0) {
					Toast.makeText(getContext(), "请输入商品库存", 2000).show();
				}else if (FREIGHT.length()==0) {
					Toast.makeText(getContext(), "请输入商品运费", 2000).show();
				}else {
					Intent intent=new Intent();
					intent.putExtra("price", PRICE);
					intent.putExtra("stock", STOCK);
					intent.putExtra("freight", FREIGHT);
					// The caller receives result code 0 with the extras "price", "stock" and
					// "freight" as raw strings; they are not parsed as numbers here.
					getActivity().setResult(0, intent);
					getActivity().finish();
				}
			}
		});
		initView();
		return rootView;
	}
	private void initView() {
		// The header's submit label is blanked, so saving goes only through btn_save.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("编辑");	
	}

}
