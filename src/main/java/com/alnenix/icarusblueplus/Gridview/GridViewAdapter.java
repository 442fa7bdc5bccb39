package com.alnenix.icarusblueplus.Gridview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alnenix.icarusblueplus.R;

import java.util.ArrayList;

/**
 * Shows the icons of the picker. The item whose state is true gets the primary colour as
 * background; on creation that is the item at selectedPosition.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private final Context context;
    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data, int selectedPosition) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setState(i == selectedPosition);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ImageView image;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            image = row.findViewById(R.id.image);
            row.setTag(image);
        } else {
            image = (ImageView) row.getTag();
        }
        ImageItem item = getItem(position);
        image.setImageResource(item.getImage());
        if (item.getState()) {
            image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            image.setBackgroundColor(Color.TRANSPARENT);
        }
        return row;
    }
}
