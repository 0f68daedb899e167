/*
 * Supplies grid cells for a list of groups, each with a thumbnail and the group's className as its
 * label. getCount and getItem read the public goodlist directly, so callers that change it must
 * notify the adapter. getView inflates grid_boutique_group only when no view is given to reuse. It
 * injects a ViewHold and keeps it in the view's tag. A reused cell takes its holder from that tag,
 * and its image and name are set again.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BoutiqueGroup;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class BoutiqueGroupGridAdapter extends BaseAdapter {
    private Context context;
    public List<BoutiqueGroup.Result> goodlist;
    private LayoutInflater listContainer;


    public BoutiqueGroupGridAdapter(Context pContext, List<BoutiqueGroup.Result> mList) {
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
        // The id is the position, so it shifts whenever items before it are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            // Inflating without a parent leaves out any layout params set on the layout's root
            // element.
            convertView = listContainer.inflate(R.layout.grid_boutique_group, null);
            viewHold = new ViewHold();
            ZDevInjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        BoutiqueGroup.Result item = (BoutiqueGroup.Result) getItem(position);
        // The image loads only for a non-empty URL. Otherwise a reused cell is set back to the
        // layout's picture and stops waiting for its previous image.
        if (!ZDevStringUtils.isEmpty(item.imgUrlFull)) {
            // The URL is requested with "_200" appended. loadingpici shows while loading and
            // loadingpicz shows on failure.
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici).errorLoadImg(R.drawable.loadingpicz)
                    .load(item.imgUrlFull+"_200").into(viewHold.commodity_imag).start();
        } else {
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load(null).into(viewHold.commodity_imag).start();
        }
        // The price view commodity_pric is bound but never written, so it keeps the layout's default
        // text.
        viewHold.commodity_name.setText(item.className);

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
