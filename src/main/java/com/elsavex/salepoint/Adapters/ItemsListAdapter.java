package com.elsavex.salepoint.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Config;
import com.elsavex.salepoint.Models.itemsList;
import com.elsavex.salepoint.R;

import java.util.List;

/**
 * Read-only list of items that uses the same cell layout as ItemsAdapter but fills in only the
 * name, taken from getCat_name, and the price. No listeners are attached, so the quantity views
 * and buttons keep whatever the layout defines.
 */
public class ItemsListAdapter extends RecyclerView.Adapter<ItemsListAdapter.RecyclerViewHolders> {
	private List<itemsList> items;
	private Context context;
	/**
	 * Keeps the caller's list itself rather than a copy, so changes to it show after the adapter
	 * is notified.
	 */
	public ItemsListAdapter(Context context, List<itemsList> itemList) {
		this.items = itemList;
		this.context = context;

	}

	@Override
	public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_add_item, null);
		RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
		return rcv;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}
	@Override
	public void onBindViewHolder(RecyclerViewHolders holder, int position) {
		holder.item_name.setText(items.get(position).getCat_name());
		// The price goes through Config.getValueDecemal, followed by the same fixed currency
		// character that ItemsAdapter uses.
		holder.item_price.setText(Config.getValueDecemal(items.get(position).getSale_price()) + "\u20AA");
	}

	/**
	 * Finds every view in the cell, although the bind step fills in only item_name and item_price.
	 */
	public class RecyclerViewHolders extends RecyclerView.ViewHolder {
		public TextView item_name;
		public TextView item_price;
		public TextView item_qty;
		public TextView item_total;
		public Button item_qty_add1;
		public Button item_qty_min1;
		public ImageView noteImageview;

		public RecyclerViewHolders(View v) {
			super(v);
			item_name = v.findViewById(R.id.item_name);
			item_price = v.findViewById(R.id.item_price);
			item_qty = v.findViewById(R.id.item_qty);
			item_total = v.findViewById(R.id.item_total);
			item_qty_add1 = v.findViewById(R.id.item_qty_add1);
			item_qty_min1 = v.findViewById(R.id.item_qty_min1);
			noteImageview  = v.findViewById(R.id.note_imageview);
		}
	}
}
