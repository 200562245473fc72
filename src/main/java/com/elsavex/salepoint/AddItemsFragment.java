/*
 * Shows the items of one set for order DOCNO in a vertical list. The two-argument constructor
 * stores setNo and DOCNO both in fields and in the arguments bundle. onCreateView reads them back
 * from the arguments when present, so a fragment the system re-creates through the empty
 * constructor gets the same values. It then loads the rows from SQLite and attaches an
 * ItemsAdapter.
 */
package com.elsavex.salepoint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Adapters.ItemsAdapter;
import com.elsavex.salepoint.Models.CategoryItem;

import java.util.ArrayList;

public class AddItemsFragment extends Fragment {

    public String DOCNO;
    /**
     * Stays 0 and DOCNO stays null when the fragment has no arguments.
     */
    public int setNo =0;

    /**
     * The system re-creates the fragment through this one. The set and order come back from the
     * arguments.
     */
    public AddItemsFragment() {}

    public AddItemsFragment(int setNo , String docNo){
        this.setNo =setNo;
        DOCNO = docNo;
        Bundle arguments = new Bundle();
        arguments.putInt("setNo", setNo);
        arguments.putString("DOCNO", docNo);
        setArguments(arguments);
    }

    private ArrayList<CategoryItem> DataList;

    public RecyclerView recyclerView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ItemsAdapter itemsAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Set the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_items,
                container, false);
        if (getArguments() != null) {
            // Overwrites the field values with the saved arguments, which survive re-creation
            // while the fields do not.
            setNo = getArguments().getInt("setNo");
            DOCNO = getArguments().getString("DOCNO");
        }

        mRecyclerView = view.findViewById(R.id.items_recycle_list);
        SQLiteDB.CategoryT.setHelper(getActivity());
        // The set number is passed as text, so set 4 becomes "4"; the activity's main grid passes
        // "0" the same way, also with an empty search string.
        DataList = SQLiteDB.CategoryT.getAll(DOCNO,""+setNo,"");


        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        itemsAdapter = new ItemsAdapter(DataList,getActivity(),DOCNO);

        mRecyclerView.setAdapter(itemsAdapter);

        return view;
    }

}
