/*
 * Turns a list of Category objects into list rows, inflating the category_item layout only when no
 * recycled row is passed in. Each row is filled through its CategoryViewHolder.
 */
package org.alvotor.apps.reatise.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.alvotor.apps.reatise.Base;
import org.alvotor.apps.reatise.R;
import org.alvotor.apps.reatise.Category;

public class CategoryAdapter extends ArrayAdapter {

    public CategoryAdapter(Context context, ArrayList list) {
        super(context, R.layout.category_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Category item = (Category) getItem(position);

        CategoryViewHolder holder;

        // A new row gets a holder stored as its tag, and a recycled row reuses that tag, which
        // skips the findViewById lookups.
        if(convertView == null) {
            convertView = Base.layoutInflater.inflate(R.layout.category_item, parent, false);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.bind(convertView.getContext(), this, item, position);
        return convertView;
    }
    
}
