/*
 * Screen for adding goods: a list driven by AddItemAdapter, a button that swaps this screen for
 * the out-of-stock list, and a search button that attaches the list. Tapping a list item opens the
 * product details activity, while the release callback does nothing.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CommodityDetailsActivity;
import com.draritra.android.zbm.yzhh.adapter.AddItemAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class AddItemFragment extends QHFragment {
    private AddItemAdapter addItemAdapter;
    private RecyclerView additemrecycler;
    private Button btn_outofstock;
    private Button btn_search;
    private RelativeLayout imgbtn_back;
    private TextView tv_homeTitle;
    private TextView tvbtn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_additem, null);
        // tvbtn_submit:提交按钮
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        additemrecycler= (RecyclerView) rootView.findViewById(R.id.recycler_additem);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        btn_outofstock= (Button) rootView.findViewById(R.id.btn_outofstock);
        btn_search= (Button) rootView.findViewById(R.id.btn_additem_serch);
        // The adapter is built once per view creation, so every search click reuses the same
        // instance.
        addItemAdapter=new AddItemAdapter(getContext());
        //查看已下架商品
        btn_outofstock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever fragment sits in R.id.container with a new OutofStockFragment;
                // the transaction is not added to the back stack, so the back key does not return
                // to this screen.
                FragmentManager fm=getActivity().getSupportFragmentManager();
                FragmentTransaction ft=fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.container,new OutofStockFragment());
                ft.commit();
            }
        });
        //搜索商品
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recycler stays empty until the first click, because the adapter and layout
                // manager are attached only here; later clicks set them again on the same view.
                additemrecycler.setHasFixedSize(true);
                additemrecycler.setAdapter(addItemAdapter);
                additemrecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
            }
        });
        fitHeader(rootView);
        initView();
        // The listener is set after the adapter is built and before the view is returned, so it is
        // in place before the list can show any rows.
        addItemAdapter.setAdditemOnclick(new AddItemAdapter.AddItemClick() {
            @Override
            public void releaseClick(View v, int p) {
            }

            @Override
            public void itemClick(View v, int p) {
                // No extras are passed, so the details screen is not told which position was
                // tapped.
                startActivity(new Intent(getContext(), CommodityDetailsActivity.class));
            }
        });
        return rootView;
    }

    private void initView() {
        tvbtn_submit.setText("发布");
        tv_homeTitle.setText("添加商品");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
