/*
 * Adapter that shows theme cards in a list or grid, each with a Picasso-loaded rounded thumbnail
 * and a name. The thumbnail size is computed once from the screen and shared by every row, and
 * setThemes replaces the whole item list.
 */
package com.example.ztheme3;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private final List<Api.ThemeItem> mItems = new ArrayList<>();
    private LinearLayout.LayoutParams imgParam;
    public CardAdapter(Activity ac) {
        mActivity = ac;
        mInflater = ac.getLayoutInflater();

        DisplayMetrics dm = ac.getResources().getDisplayMetrics();

        // For a 1080-pixel-wide screen at density 3: padding = 36, width = 360 - 36 = 324, height
        // = (int)(324 × 1.776) = 575.
        int padding = (int)(12 * dm.density);
        int width = (int)(dm.widthPixels / 3f) - padding;
        int height = (int)(width * 1.776f);

        // A single LayoutParams object is applied to the image of every newly inflated row.
        imgParam = new LinearLayout.LayoutParams(width, height);
        imgParam.topMargin =  (int)(2 * dm.density);
        imgParam.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list have no
     * effect.
     */
    public void setThemes(List<Api.ThemeItem> pItems) {
        mItems.clear();
        mItems.addAll(pItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Api.ThemeItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which BaseAdapter accepts because it does not declare stable
        // ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        // Only a fresh inflation looks up child views; recycled rows reuse the holder stored in
        // the tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_card, parent, false);
            holder = new CardHolder(convertView);
            holder.image.setLayoutParams(imgParam);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }

        Api.ThemeItem item = getItem(position);

        // Picasso cancels any earlier request into the same ImageView, so a recycled row does not
        // show a stale thumbnail.
        Picasso.with(mActivity)
                .load(item.thumb)
                .transform(new RoundTransform(mActivity))
                .into(holder.image);

        holder.name.setText(item.name);

        return convertView;
    }

    private static class CardHolder {

        private final ImageView image;
        private final TextView name;

        CardHolder(View v) {
            image = v.findViewById(R.id.thumb);
            name = v.findViewById(R.id.name);
        }
    }

}
