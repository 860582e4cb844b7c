/*
 * Shows a ProblemDetailsFragment in the question details layout.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.ProblemDetailsFragment;

public class ProblemDetailsActivity extends QHActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_question_details);
			// 默认执行
			if (savedInstanceState == null) {
				qhSelectFragment(new ProblemDetailsFragment());
			}
		}
		}
