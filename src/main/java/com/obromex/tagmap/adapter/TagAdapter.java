package com.obromex.tagmap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Autocomplete adapter over tag strings. Count and items come from the last filter's results,
 * which start as the whole taglist.
 */
public class TagAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> mData;
    private int textViewResourceId;

    private ArrayList<String> taglist = new ArrayList<String>();

    public TagAdapter(Context context, int textViewResourceId, ArrayList<String> taglist) {
        super(context, textViewResourceId);

        this.textViewResourceId = textViewResourceId;
        this.taglist = taglist;

        mData = taglist;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int index) {
        return mData.get(index);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint returns empty results with count 0, so publishResults
                // empties and invalidates the data set. The results reach mData on the UI thread only.
                if (constraint != null) {
                    ArrayList<String> result = retrieveResult(constraint.toString());

                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    mData = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    mData = new ArrayList<String>();
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inherited view is used only for its text. A new view is inflated on every call and
        // styled black at 20sp.
        TextView originalView = (TextView) super.getView(position, convertView, parent);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView view = (TextView) inflater.inflate(textViewResourceId, parent, false);
        view.setText(originalView.getText());
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return view;
    }

    private ArrayList<String> retrieveResult(String data) {
        ArrayList<String> list = new ArrayList<String>();
        // Tags whose length is below the trimmed query's length are skipped. A tag matches if its
        // trimmed text contains the trimmed query case-sensitively, or if its first textlength
        // characters equal it ignoring case. For example, "ca " matches "Cafe" by prefix.
        data = data.trim();
        int textlength = data.length();
        list.clear();

        for (int i = 0; i < taglist.size(); i++) {

            if (textlength <= taglist.get(i).length()) {
                if (taglist.get(i).trim().contains(data)
                        || data.equalsIgnoreCase((String) taglist.get(i).subSequence(0, textlength))) {
                    list.add(taglist.get(i));
                }
            }

        }

        return list;
    }
}
