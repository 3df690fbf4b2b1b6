/*
 * List adapter showing TagBean rows, each as a lowercased tag name beside a checkbox that mirrors
 * the bean's selected flag. Rows are recycled: the first inflation of a row stores a ViewHolder in
 * the view's tag, and later calls reuse its views.
 */
package com.obromex.tagmap.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obromex.tagmap.bean.TagBean;

import java.util.ArrayList;

import tagmap.me.R;

public class TagListAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<TagBean> taglist = new ArrayList<>();
    private LayoutInflater mInflater;

    public TagListAdapter(Activity _context, ArrayList<TagBean> taglist) {
        context = _context;
        this.taglist = taglist;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return ((taglist != null) ? taglist.size() : 0);
    }

    @Override
    public TagBean getItem(int pos) {

        return taglist.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_add_tag, null);

            holder = new ViewHolder();

            holder.tagNameTextView = (TextView) convertView.findViewById(R.id.tagnameTextView);
            holder.tagSelectCheckBox = (CheckBox) convertView.findViewById(R.id.tagCheckBox);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This position tag is replaced below by the TagBean itself, so the checkbox ends up
        // carrying its bean, which can be read back to change its selected flag.
        holder.tagSelectCheckBox.setTag(position);
        holder.tagNameTextView.setText(taglist.get(position).getTagName().toLowerCase());
        // The checked state is reset from the bean on every call, so a recycled row never keeps
        // another row's check.
        holder.tagSelectCheckBox.setChecked(taglist.get(position).isSelected());
        holder.tagSelectCheckBox.setTag(taglist.get(position));

        return convertView;
    }

    class ViewHolder {

        TextView tagNameTextView;
        CheckBox tagSelectCheckBox;

    }

}
