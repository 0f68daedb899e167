/*
 * Supplies grid cells for a list of goods, each with a thumbnail, a name and a price prefixed with
 * ￥. getCount and getItem use the public goodlist directly, so callers changing it must notify the
 * adapter. getView inflates grid_boutique_goods only when no view is given to reuse. Otherwise it
 * takes the ViewHold that was injected and stored in the view's tag on first inflation. Image
 * requests go through ZImgLoaders bound to the context passed in.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BoutiqueGoods;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class BoutiqueGoodsGridAdapter extends BaseAdapter {
    private Context context;
    public List<BoutiqueGoods.Result> goodlist;
    private LayoutInflater listContainer;


    public BoutiqueGoodsGridAdapter(Context pContext, List<BoutiqueGoods.Result> mList) {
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
        // The id is the position, so it changes whenever items are inserted or removed before it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            // With a null root, layout params set on the layout's root element are not applied.
            convertView = listContainer.inflate(R.layout.grid_boutique_goods, null);
            viewHold = new ViewHold();
            ZDevInjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        BoutiqueGoods.Result item = (BoutiqueGoods.Result) getItem(position);
        // Only the first image is loaded, and only when the image list is non-null and non-empty.
        // Otherwise a recycled cell is set back to the layout's picture and stops waiting for the
        // image of the item it showed before.
        if(item.imgList!=null&&item.imgList.size()>0){
            // "_200" is appended to the first image's imgUrlFull. The placeholder loadingpici
            // differs from loadingpicz, the picture shown when loading fails.
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpici).errorLoadImg(R.drawable.loadingpicz)
                    .load(item.imgList.get(0).imgUrlFull+"_200").into(viewHold.commodity_imag).start();
        }else{
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load(null).into(viewHold.commodity_imag).start();
        }
        viewHold.commodity_detail.setText(item.commodityName);
        // The price is joined to the symbol as its plain string form. For example, a price of 12.5
        // shows "￥12.5". A null object price would show "￥null".
        viewHold.commodity_pric.setText("￥"+item.price);
        return convertView;
    }


    private class ViewHold {
        @BindID(id = R.id.commodity_imag)
        ImageView commodity_imag;

        @BindID(id = R.id.commodity_detail)
        TextView commodity_detail;

        @BindID(id = R.id.commodity_pric)
        TextView commodity_pric;
    }
}
