/*
 * Shows the items of a set as grid cells, each with a picture, name, price, quantity, row total,
 * plus and minus buttons. Every quantity change goes through a TextWatcher, which recomputes the
 * row total, updates the CategoryItem in place and writes the row to SQLiteDB.CateSInvDocDetT for
 * document DOCNO, or deletes it once the quantity reaches zero. Tapping the price opens a dialog
 * that edits the stored note for that item, but only while its quantity is above zero. Cell sizes
 * come from the full screen width, split into 6 or 3 columns by the same screen-size test that
 * CategoryAdapter uses.
 */
package com.elsavex.salepoint.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Config;
import com.elsavex.salepoint.Models.CategoryItem;
import com.elsavex.salepoint.R;
import com.elsavex.salepoint.SQLiteDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
	private String[] mDataset;
	/**
	 * Backing list, shared with the caller. Quantity and total changes are written straight into
	 * its CategoryItem objects.
	 */
	ArrayList<CategoryItem> items = new ArrayList<>();
	public HashMap<Integer, String[]> SelectList = new HashMap();
	public Context context;
	/**
	 * Document number kept as text. It must hold an integer, because the watcher passes
	 * Integer.parseInt(DOCNO) to updateInvItem.
	 */
	public String DOCNO;

	/**
	 * Converts a numeric document number to its decimal text, for example 42 becomes "42", and
	 * then delegates to the String constructor.
	 */
	public ItemsAdapter(ArrayList<CategoryItem> myDataset, Context _context, int DOCNO) {
		this(myDataset, _context, "" + DOCNO);
	}

	public ItemsAdapter(ArrayList<CategoryItem> myDataset, Context _context, String DOCNO) {
		context = _context;
		items = myDataset;
		this.DOCNO = DOCNO;

	}

	@Override
	public ItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View lay = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_add_item, parent, false);
		ViewHolder vh = new ViewHolder(lay);
		return vh;
	}

	/**
	 * Width in pixels of the whole display from the system resources, not the width of the
	 * RecyclerView.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final CategoryItem item = items.get(position);

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Converts 70dp and 25dp to pixels, rounding to the nearest pixel. At density 3.0 this
		// gives px70 = (int)(210 + 0.5) = 210 and px25 = (int)(75 + 0.5) = 75.
		int px70 = (int) (70 * metrics.density + 0.5f);
		int px25 = (int) (25 * metrics.density + 0.5f);
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Each cell is a square image one column wide, plus a 25dp name strip and a 70dp button
		// area. On a 1080px-wide screen with 3 columns at density 3.0, the cell is 360px wide and
		// 360 + 210 + 75 = 645px tall. The name is (1080 - 16) / 3 = 354px wide.
		if (screenSize > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			holder.row_table.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / 6, (getScreenWidth() / 6) + px70 + px25));
			holder.constraintLayout.getLayoutParams().width = getScreenWidth() / 6;
			holder.constraintLayout.getLayoutParams().height = getScreenWidth() / 6;
			holder.itemImage.getLayoutParams().width = getScreenWidth() / 6;
			holder.itemImage.getLayoutParams().height = getScreenWidth() / 6;
			holder.item_name.setLayoutParams(new LinearLayout.LayoutParams((getScreenWidth() - 16) / 6, px25));
			holder.add_items_linear.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / 6, px70));
		} else {
			holder.row_table.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / 3, (getScreenWidth() / 3) + px70 + px25));
			holder.constraintLayout.getLayoutParams().width = getScreenWidth() / 3;
			holder.constraintLayout.getLayoutParams().height = getScreenWidth() / 3;
			holder.itemImage.getLayoutParams().width = getScreenWidth() / 3;
			holder.itemImage.getLayoutParams().height = getScreenWidth() / 3;
			holder.item_name.setLayoutParams(new LinearLayout.LayoutParams((getScreenWidth() - 16) / 3, px25));
			holder.add_items_linear.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / 3, px70));
		}

		holder.item_name.setText(item.name + "");
		// The price is formatted by Config.getValueDecemal and followed by a fixed currency
		// character.
		holder.item_price.setText(Config.getValueDecemal(item.price) + "\u20AA");
		holder.item_qty.setText(item.qty + "");
		holder.item_total.setText(item.total + "");
		holder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Item images are expected at <files dir>/<itemID>.JPG. The log records whether the file
		// exists, but Glide tries to load it either way.
		String path = new File(context.getFilesDir(), item.itemID + ".JPG").getPath();
		if (new File(path).exists())
			Log.d("ITEM_IMAGE", "exists: " + path);
		else Log.d("ITEM_IMAGE", "not exists: " + path);
		// A version at a tenth of the size is shown first and then cross-faded to the full image.
		// Both caches are off, so the file is read again on every bind.
		Glide.with(context).load(path).thumbnail(0.1f).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.itemImage);
		// The minus button is hidden, while keeping its space, whenever the bound quantity is zero
		// or below.
		int qty = Integer.parseInt(holder.item_qty.getText().toString());
		if (qty > 0)
			holder.item_qty_min1.setVisibility(View.VISIBLE);
		else holder.item_qty_min1.setVisibility(View.INVISIBLE);

		holder.item_qty_add1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the current text does not parse, the quantity becomes 1. Otherwise it goes up
				// by one, for example "2" becomes "3". Saving is left to the TextWatcher.
				int qty = 1;
				try {
					qty = Integer.parseInt(holder.item_qty.getText().toString());
					qty++;
				} catch (Exception e) {
				}
				holder.item_qty.setText(qty + "");
			}
		});
		holder.item_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Notes can only be edited for items already on the document. A quantity of zero
				// or less returns without opening the dialog.
				int qty = Integer.parseInt(holder.item_qty.getText().toString());
				if (qty <= 0) return;

				SQLiteDB.CateSInvDocDetT.setHelper(context);
				final EditText editText = new EditText(context);
				editText.setGravity(Gravity.RIGHT);
				editText.setHint("\u0645\u0644\u0627\u062D\u0638\u0627\u062A \u0627\u0644\u0635\u0646\u0641");
				editText.setWidth(200);
				editText.setText(item.note);
				// Pre-fills the dialog with the note stored for this item on DOCNO.
				editText.setText(SQLiteDB.CateSInvDocDetT.getNote(DOCNO, item.itemID));
				new AlertDialog.Builder(context)
						.setTitle(" \u0645\u0644\u0627\u062D\u0638\u0627\u062A \u0627\u0644\u0635\u0646\u0641")
						.setMessage("\u0627\u062F\u062E\u0644 \u0645\u0644\u0627\u062D\u0638\u0627\u062A \u0627\u0644\u0635\u0646\u0641")
						.setView(editText)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Save the entered note for this item
								SQLiteDB.CateSInvDocDetT.setHelper(context);
								// The note is stored only when the user presses OK. Cancel leaves
								// the stored note as it was.
								SQLiteDB.CateSInvDocDetT.updateNote(DOCNO, item.itemID, editText.getText().toString());

							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Do nothing.
							}
						}).show();

			}
		});
		holder.item_qty_min1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowers the quantity by one and floors it at zero. "1" becomes 0, and "0" would
				// become -1 but is set to 0. Text that does not parse also gives 0.
				int qty = 0;
				try {
					qty = Integer.parseInt(holder.item_qty.getText().toString());
					qty--;
				} catch (Exception e) {
				}
				if (qty < 1) qty = 0;
				holder.item_qty.setText(qty + "");
			}
		});


		// Changing item_qty, whether from the buttons or from a bind, triggers the recalculation
		// and the database write below.
		holder.item_qty.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher outlives this bind, so the item is looked up by the holder's current
				// position. NO_POSITION means unbound, and nothing is saved.
				final int position = holder.getBindingAdapterPosition();
				if (position == RecyclerView.NO_POSITION)
					return;
				CategoryItem item = items.get(position);
				int qty = 0;
				double rowTotal = 0;
				// The row total is the price as a double times the quantity, for example "12.5" ×
				// 3 = 37.5. If either value fails to parse, qty and rowTotal stay at 0 and
				// item_total keeps its old text.
				try {
					qty = Integer.parseInt(holder.item_qty.getText().toString());
					rowTotal = Config.toDouble(item.price);
					rowTotal *= qty;
					try {
						holder.item_total.setText(rowTotal + "");
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
				if (qty > 0)
					holder.item_qty_min1.setVisibility(View.VISIBLE);
				else holder.item_qty_min1.setVisibility(View.INVISIBLE);
				// The item in the list is updated even when parsing failed, so empty text sets its
				// qty and total to 0.
				item.qty = qty;
				item.total = rowTotal;
				int newQty = 0;
				try {
					newQty = Integer.parseInt(holder.item_qty.getText().toString());
				} catch (NumberFormatException e) {
				}
				// A positive quantity stores the item with its quantity, price and shown total.
				// Zero or text that does not parse removes the item from the document.
				if (newQty > 0) {
					SQLiteDB.CateSInvDocDetT.setHelper(context);
					SQLiteDB.CateSInvDocDetT.updateInvItem(Integer.parseInt(DOCNO), item.itemID, holder.item_qty.getText().toString(), item.price, null, holder.item_total.getText().toString());
				} else {
					SQLiteDB.CateSInvDocDetT.setHelper(context);
					SQLiteDB.CateSInvDocDetT.deleteInvItem(item.itemID, DOCNO + "");
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Each position gets its own view type, so RecyclerView reuses a holder only for the same
	 * position and never gives one row's cell to another.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView noteImageview;
		public TextView item_name;
		public TextView item_price;
		public TextView item_qty;
		public TextView item_total;
		public Button item_qty_add1;
		public Button item_qty_min1;
		public LinearLayout row_table;
		public ConstraintLayout constraintLayout;
		public ImageView itemImage;
		public LinearLayout add_items_linear;

		public ViewHolder(View v) {
			super(v);
			item_name = v.findViewById(R.id.item_name);
			item_price = v.findViewById(R.id.item_price);
			item_qty = v.findViewById(R.id.item_qty);
			item_total = v.findViewById(R.id.item_total);
			item_qty_add1 = v.findViewById(R.id.item_qty_add1);
			item_qty_min1 = v.findViewById(R.id.item_qty_min1);
			noteImageview = v.findViewById(R.id.note_imageview);
			row_table = v.findViewById(R.id.row_table);
			itemImage = v.findViewById(R.id.image);
			add_items_linear = v.findViewById(R.id.add_items_linear);
			constraintLayout = v.findViewById(R.id.constraint_layout);
		}
	}

}
