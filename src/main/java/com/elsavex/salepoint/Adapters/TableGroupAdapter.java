/*
 * Lists table groups by name for NewOrderActivity and acts as its group selector. A tap stores the
 * group's SETNAME in the activity's selectGroup and calls its getData, then highlights that row.
 * Only one row stays highlighted, because selected is the single source for colours and the whole
 * list is rebound after each tap.
 */
package com.elsavex.salepoint.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Models.SetItem;
import com.elsavex.salepoint.NewOrderActivity;
import com.elsavex.salepoint.R;

import java.util.ArrayList;

public class TableGroupAdapter extends RecyclerView.Adapter<TableGroupAdapter.RecyclerViewHolders> {
	/**
	 * Adapter position of the chosen group, or -1 before any tap.
	 */
	int selected = -1;
	/**
	 * The owning activity, whose selectGroup and getData take each tap.
	 */
	public NewOrderActivity parent;
	public TextView tv;
	private ArrayList<SetItem> itemList;
	private Context context;

	public TableGroupAdapter(Context context, ArrayList<SetItem> itemList, NewOrderActivity parent) {
		this.itemList = itemList;
		this.context = context;
		this.parent = parent;
	}

	@Override
	public RecyclerViewHolders onCreateViewHolder(final ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_table_group, parent, false);
		RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
		return rcv;
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolders holder, int position) {
		holder.text.setText(itemList.get(position).SETNAME);

		// The chosen row uses the primary colour and every other row uses the background colour.
		if (position == selected)
			holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		else holder.text.setTextColor(context.getResources().getColor(R.color.colorBackground));

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Current position, since rows can move after binding. NO_POSITION means unbound,
				// so the tap is ignored.
				final int position = holder.getBindingAdapterPosition();
				if (position==RecyclerView.NO_POSITION)
					return;
				// The activity is told about the new group before the colours change, so getData
				// already sees the new selectGroup.
				parent.selectGroup = itemList.get(position).SETNAME;
				parent.getData();
				if (tv != null)
					tv.setTextColor(context.getResources().getColor(R.color.colorBackground));
				tv = holder.text;
				holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				selected = position;
				// The stored view may have been recycled for another row, so every bound row is
				// coloured again from selected.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return this.itemList.size();
	}

	public class RecyclerViewHolders extends RecyclerView.ViewHolder {
		public TextView text;
		public LinearLayout item;

		public RecyclerViewHolders(View view) {
			super(view);
			text = view.findViewById(R.id.text);
			item = view.findViewById(R.id.item);
		}
	}
}
