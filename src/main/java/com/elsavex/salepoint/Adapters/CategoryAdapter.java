/*
 * Shows product sets as a list of tappable category rows, each with a name and an image read from
 * the app's files directory. Tapping a row highlights it and loads that set's items for the
 * current document from SQLiteDB.CategoryT. Those items then go into a second RecyclerView, passed
 * in by the caller, through a new grid layout manager and a new ItemsAdapter. The adapter and its
 * click listeners share the selected index and the last highlighted TextView, which together keep
 * a single row highlighted.
 */
package com.elsavex.salepoint.Adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Models.CategoryItem;
import com.elsavex.salepoint.Models.SetItem;
import com.elsavex.salepoint.R;
import com.elsavex.salepoint.SQLiteDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RecyclerViewHolders> {
	/**
	 * Adapter position of the last tapped row, used when binding to colour that row; -1 means no
	 * row has been tapped yet.
	 */
	int selected = -1;
	/**
	 * Text view of the last tapped row, reset to the normal colour on the next tap; null until the
	 * first tap.
	 */
	public TextView tv;
	private ArrayList<SetItem> itemList;
	private Context context;
	/**
	 * The grid that shows the items of the tapped set. Each tap replaces both its layout manager
	 * and its adapter.
	 */
	private RecyclerView recyclerView;
	private String DocNo;

	public CategoryAdapter(Context context, ArrayList<SetItem> itemList, RecyclerView recyclerView, String DocNo) {
		this.itemList = itemList;
		this.context = context;
		this.recyclerView = recyclerView;
		this.DocNo = DocNo;
	}

	@Override
	public RecyclerViewHolders onCreateViewHolder(final ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
		RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
		return rcv;
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolders holder, int position) {
		final SetItem item = itemList.get(position);
		holder.text.setText(item.SETNAME);
		// The image is expected at <files dir>/<SETID>.png, for example "7.png" for SETID 7.
		String filePath=new File(context.getFilesDir(),item.SETID+".png").getPath();
		// With both caches turned off, Glide reads the file again on every bind, so a replaced
		// image shows up at once. A missing or unreadable file shows the delivery drawable
		// instead.
		Glide.with(context).load(filePath)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true).error(R.drawable.delivery)
				.into(holder.category_image);

		// Colours come from selected rather than from tv, so a recycled holder gets the right
		// colour for whichever row it now shows.
		if (position==selected)
			holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		else holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the current position, since rows can move after binding. NO_POSITION means
				// the holder is no longer bound, so the tap is ignored.
				final int position = holder.getBindingAdapterPosition();
				if (position==RecyclerView.NO_POSITION)
					return;
				SetItem item = itemList.get(position);
				// The earlier highlight is cleared before the new one is set.
				if (tv != null)
					tv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
				tv = holder.text;
				holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));

				SQLiteDB.CategoryT.setHelper(context);
				// Fetches the items of this set for DocNo with an empty third argument. setHelper
				// is called first with the current context, as the other SQLiteDB table calls in
				// these adapters also do.
				ArrayList<CategoryItem> filteredList = SQLiteDB.CategoryT.getAll(DocNo,item.SETID,"");

				// Screens larger than SCREENLAYOUT_SIZE_LARGE get 6 columns, the rest get 3.
				// ItemsAdapter sizes its cells with the same test and divisors, so the two must
				// change together.
				int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				if (screenSize > Configuration.SCREENLAYOUT_SIZE_LARGE)
					recyclerView.setLayoutManager(new GridLayoutManager(context,  6));
				else recyclerView.setLayoutManager(new GridLayoutManager(context,  3));

				// A new ItemsAdapter is built for every tap, so quantities it edits are read back
				// from the filtered list, not carried over from the previous adapter.
				ItemsAdapter itemsAdapter = new ItemsAdapter(filteredList, context,DocNo);
				recyclerView.setAdapter(itemsAdapter);
				selected = position;
			}
		});
	}

	@Override
	public int getItemCount() {
		return this.itemList.size();
	}

	public class RecyclerViewHolders extends RecyclerView.ViewHolder {
		public TextView text;
		public ImageView  category_image;
		public LinearLayout item;

		public RecyclerViewHolders(View view) {
			super(view);
			text = view.findViewById(R.id.text);
			category_image = view.findViewById(R.id.category_image);
			item = view.findViewById(R.id.item);
		}
	}
}
