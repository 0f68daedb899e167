/*
 * Supplies grid cells for shop categories, each with a thumbnail and the category's shopTypeName
 * as its label. It uses the grid_boutique_group layout, the same one BoutiqueGroupGridAdapter
 * uses, so both adapters bind the same view ids. getCount and getItem read the public goodlist
 * directly, and callers must notify the adapter after changing it. getView inflates only when no
 * view is given to reuse, and keeps an injected ViewHold in the view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.Classification;
import com.belvirix.longxing.R;
import com.ta.utdid2.android.utils.StringUtils;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class ClassGroupGridAdapter extends BaseAdapter {
    private Context context;
    public List<Classification.Data> goodlist;
    private LayoutInflater listContainer;


    public ClassGroupGridAdapter(Context pContext, List<Classification.Data> mList) {
        this.context = pContext;
        this.goodlist = mList;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return goodlist.size();
    }

    @Override
    public Object getItem(int i) {
        return goodlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it moves when earlier items change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            // The null root means the root element's layout params are not applied.
            convertView = listContainer.inflate(R.layout.grid_boutique_group, null);
            viewHold = new ViewHold();
            ZDevInjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        Classification.Data item = (Classification.Data) getItem(position);
        // This uses a different StringUtils helper than the other adapters, but applies the same
        // empty check. With no URL, a recycled cell is set back to the layout's picture and stops
        // waiting for its old image.
        if (!StringUtils.isEmpty(item.imgUrlFull)) {
            // The URL gets "_200" appended. loadingpici shows while loading and loadingpicz shows
            // on failure.
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici).errorLoadImg(R.drawable.loadingpicz)
                    .load(item.imgUrlFull+"_200").into(viewHold.commodity_imag).start();
        } else {
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load(null).into(viewHold.commodity_imag).start();
        }
        // The price view commodity_pric exists in the holder but is left untouched.
        viewHold.commodity_name.setText(item.shopTypeName);

        return convertView;
    }


    private class ViewHold {
        @BindID(id = R.id.commodity_imag)
        ImageView commodity_imag;

        @BindID(id = R.id.commodity_name)
        TextView commodity_name;

        @BindID(id = R.id.commodity_pric)
        TextView commodity_pric;
    }
}
