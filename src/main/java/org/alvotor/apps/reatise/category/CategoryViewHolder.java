/*
 * Holds a category row's views and restyles all of them on every bind, because rows are recycled.
 * The category stored as selected gets dark text on a light background, and the others get plain
 * text on a transparent background. Category 1 then overrides this with a hidden count and a green
 * title, and last the title, formatted count and app typeface are applied.
 */
package org.alvotor.apps.reatise.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.alvotor.apps.reatise.R;
import org.alvotor.apps.reatise.Category;
import org.alvotor.apps.reatise.download.AppUtils;
import org.alvotor.apps.reatise.download.CategoryPrefs;

class CategoryViewHolder {

    public TextView title;
    public TextView count;

    public LinearLayout layout;

    public CategoryViewHolder(View itemView) {
        layout = (LinearLayout) itemView.findViewById(R.id.layout_category_item);
        title = (TextView) itemView.findViewById(R.id.txt_category_title);
        count = (TextView) itemView.findViewById(R.id.txt_category_count);
    }
    
    public void bind(Context context, ArrayAdapter adapter, Category item, int position) {

        Resources res = context.getResources();
        
        // CategoryPrefs returns 1 when nothing is stored, so with no saved choice category 1 is
        // drawn as selected.
        if(item.id == CategoryPrefs.getSelectedCategoryId(context)) {
            title.setTextColor(res.getColor(R.color.color_primary_very_dark));
            count.setTextColor(res.getColor(R.color.color_primary_very_dark));
            count.setBackgroundResource(R.drawable.bg_count_gray);
            layout.setBackgroundColor(res.getColor(R.color.color_primary_very_light));
        } else {
            title.setTextColor(res.getColor(R.color.forground));
            count.setTextColor(res.getColor(R.color.forground));
            layout.setBackgroundColor(res.getColor(R.color.forground));
            count.setBackgroundResource(R.drawable.bg_count_white);
            // This is set after the forground color, so the row ends up transparent.
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        // the category with id 1 shows no count and a green title
        if(item.id == 1) {
            count.setVisibility(View.GONE);
            title.setTextColor(res.getColor(R.color.btn_green_very_dark));
        } else {
            // A recycled row may have had its count hidden by category 1, so the count is shown
            // again here.
            count.setVisibility(View.VISIBLE);
        }

        title.setText(item.title);
        count.setText(AppUtils.formatCount(item.count));

        AppUtils.applyTypeface(context, layout);
    }


}
