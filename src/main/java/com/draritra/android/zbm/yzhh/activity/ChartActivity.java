/*
 * Fills the line chart with thirty bottom labels, "1" to "30", and thirty random values, all set
 * once from onCreate after the layout is inflated.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.chart.LineView;

import java.util.ArrayList;

public class ChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trading_amount);
		zouni();//走势
	}
	@SuppressLint("ResourceAsColor")
	public void zouni() {

		LineView lineView = (LineView) findViewById(R.id.line_view);
		lineView.setBackgroundGridWidth(29);
		ArrayList<String> path = new ArrayList<String>();
		for (int i=0;i<30;i++){
			path.add((i+1)+"");
		}
		lineView.setBottomTextList(path);
		//添加数据
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		 // max falls in 1..1000 and each point in 0..max-1, so for max 500 every value lies in
		 // 0..499.
		 int max=(int) (Math.random()*1000+1);
		for(int i=0;i<30;i++){
			int r=(int) (Math.random()*max);
            dataList.add(r);
		}
		lineView.setDataList(dataList);
	}
}
