/*
 * Lists receipt addresses from a caller-owned list of ReceiptMessage, showing the name and the
 * area plus street address beside a radio button on each row. Until the user taps a radio button,
 * each row's checked state follows that message's default flag; after a tap, only the tapped
 * position is checked. Row taps and radio taps are both passed out through
 * ReceiptAddrClickListener, which must be set before any row is tapped.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.refresh.ReceiptMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.List;

public class ReceiptAddrAdapter extends
		RecyclerView.Adapter<ReceiptAddrAdapter.ReceiptViewHolder> {

	private Context context;
	/**
	 * These fields are overwritten on every bind, so they hold the data of whichever row was bound
	 * last, not of any fixed row.
	 */
	private String name, phone, code, area, addr, areaid;
	private String receiptid;
	private String defaultaddr;
	private int isDefault;
	/**
	 * -1 means no radio button has been tapped yet; otherwise it holds the adapter position of the
	 * last tapped row.
	 */
	private int mSelect = -1;
	private List<ReceiptMessage> receiptMessages;
	private ReceiptAddrClickListener addrClickListener;

	public ReceiptAddrAdapter(Context context, List<ReceiptMessage> receiptMessages) {
		this.context = context;
		this.receiptMessages = receiptMessages;
	}

	public void setReceiptAddrClickListener(ReceiptAddrClickListener addrClickListener) {
		this.addrClickListener = addrClickListener;
	}

	@Override
	public int getItemCount() {
		return receiptMessages.size();
	}

	@Override
	public void onBindViewHolder(final ReceiptViewHolder holder, final int position) {
		ReceiptMessage message = receiptMessages.get(position);
		name = message.getName();
		phone = message.getPhone();
		code = message.getCode();
		area = message.getArea();
		addr = message.getAddr();
		areaid = message.getAreaid();
		receiptid = message.getReceiptid();
		defaultaddr = message.getDefaultaddr();
		String defaultString = StringUtil.notNullNoTrim(defaultaddr);
		// A missing default flag, given as an empty string or the text "null", counts as 0; any
		// other text must parse as an integer, or parseInt throws NumberFormatException.
		if (defaultString.equals("null") || defaultString.equals("")) {
			isDefault = 0;
		} else {
			isDefault = Integer.parseInt(defaultaddr);
		}
		/*设置地址前的radiobutton的选中效果*/
		if (mSelect==-1) {
			if (isDefault == 1) {
				holder.rb_addr.setChecked(true);
			} else {
				holder.rb_addr.setChecked(false);
			}
		}else{
			// Once a selection exists, the stored default flags are ignored: with mSelect at 2,
			// only position 2 is checked and a row flagged as default elsewhere shows unchecked.
			holder.rb_addr.setChecked(position==mSelect ? true : false);
		}

		holder.ll_myaddr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read from the list at click time, because the shared fields above
				// belong to the last bound row, not this one.
				addrClickListener.addrOnClick(receiptMessages.get(position).getReceiptid(),
						receiptMessages.get(position).getName(),
						receiptMessages.get(position).getPhone(),
						receiptMessages.get(position).getCode(),
						receiptMessages.get(position).getArea(),
						receiptMessages.get(position).getAddr(),
						receiptMessages.get(position).getAreaid());
			}
		});

		holder.rb_addr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// mSelect is set before notifyDataSetChanged so that every rebound row sees the
				// new selection and the other rows are unchecked.
				mSelect =position;
				notifyDataSetChanged();
				addrClickListener.setdefaultClick(receiptMessages.get(position));
			}
		});

		holder.tv_name.setText(name);
		holder.tv_addr.setText(area + addr);
	}

	@Override
	public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.listitem_receiptaddr, parent, false);
		return new ReceiptViewHolder(view);
	}

	class ReceiptViewHolder extends RecyclerView.ViewHolder {

		LinearLayout ll_myaddr;
		private TextView tv_name, tv_addr;
		private RadioButton rb_addr;

		public ReceiptViewHolder(View itemView) {
			super(itemView);
			ll_myaddr = (LinearLayout) itemView.findViewById(R.id.llbtn_myaddr);
			tv_name = (TextView) itemView.findViewById(R.id.tv_receiptname);
			tv_addr = (TextView) itemView.findViewById(R.id.tv_receiptaddr);
			rb_addr = (RadioButton) itemView.findViewById(R.id.rb_receiptaddr);
			setIsRecyclable(false);
		}
	}

	public interface ReceiptAddrClickListener {
		void setdefaultClick(ReceiptMessage message);

		void addrOnClick(String receiptid, String name, String phone,
				String code, String area, String addr, String areaid);
	}

}
