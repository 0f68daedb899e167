/*
 * Lists shops, each row with a logo, name, address, phone and a distance in kilometres. Tapping
 * the distance opens MapActivity at that shop's coordinates. getView reuses rows through a
 * ViewHold stored in the view's tag. On each call it writes the row's position into the distance
 * view's tag and sets a fresh click listener. The listener reads that tag when tapped and looks
 * the shop up again in the public listItems. As a result, a reused row always opens the shop it
 * shows at that moment.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.activity.MapActivity;
import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {
    private LayoutInflater listContainer;// 视图容器
    private Context context;
    public List<BBKConvenienceDetail.ResultsList> listItems;// 列表数据


    public BusinessAdapter(Context context, List<BBKConvenienceDetail.ResultsList> data) {
        this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
        this.listItems = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {

        return listItems.get(arg0);
    }


    @Override
    public long getItemId(int arg0) {
        // The id is the position, so it is only stable while the list is unchanged.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            // The null root means layout params on the layout's root element are not applied.
            convertView = listContainer.inflate(R.layout.alliancebusiness_list_item, null);
            viewHold = new ViewHold();
            ZDevInjectUtils.injectView(viewHold, convertView);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        BBKConvenienceDetail.ResultsList business = (BBKConvenienceDetail.ResultsList) getItem(position);
        viewHold.shop_name.setText(business.shopName);
        // The position is stored on the view, rather than read from the final parameter, so the
        // listener follows the row's current content.
        viewHold.shop_distance.setTag(position);
        // The logo loads only when a URL is present. Otherwise only the placeholder is shown, so a
        // reused row neither keeps nor later receives its previous logo.
        if (!ZDevStringUtils.isEmpty(business.imgUrlFull)) {
            // The URL gets "_200" appended. loadingpicz replaces the placeholder if loading fails.
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
                    .load(business.imgUrlFull+"_200").into(viewHold.logo).start();
        } else {
            ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.logo).start();
        }
        viewHold.shop_address.setText("地址：" + business.shopAddress);
        viewHold.shop_phone.setText("电话：" + business.phone);
        // The distance is shown as given. For example, a distance of 1.5 becomes "距离：1.5千米".
        viewHold.shop_distance.setText("距离：" + business.distance + "千米");
        // A new listener replaces the one left on a reused view, so only the current binding
        // reacts to a tap.
        viewHold.shop_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup happens at tap time. If listItems changed since binding without a
                // refresh, the tag's index is read against the new list.
                BBKConvenienceDetail.ResultsList business = (BBKConvenienceDetail.ResultsList) getItem((Integer) v.getTag());
                Intent intent = new Intent();
                intent.setClass(context, MapActivity.class);
                // The coordinates are passed as extras named latitude and longitude, which
                // MapActivity has to read under those same keys.
                intent.putExtra("latitude", business.latitude);
                intent.putExtra("longitude", business.longitude);
                // The activity is started from the context given to the constructor, so that
                // context must be able to start activities.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private final class ViewHold {
        @BindID(id = R.id.logo)
        ImageView logo;
        @BindID(id = R.id.shop_name)
        TextView shop_name;
        @BindID(id = R.id.shop_address)
        TextView shop_address;
        @BindID(id = R.id.shop_phone)
        TextView shop_phone;
        @BindID(id = R.id.shop_distance)
        TextView shop_distance;
    }

}
