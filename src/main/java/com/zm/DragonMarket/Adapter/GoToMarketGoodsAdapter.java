/*
 * Lists Shop entries by goods name with an icon, inflating a new row on each call. Icons come from
 * the shared data store's loadBitmap, with a placeholder while it returns null. The constructor
 * registers a receiver for the same action, and each broadcast calls notifyDataSetChanged so rows
 * rebuild and request their icons again. release unregisters that receiver and must be called once
 * when the list is done.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Shop;

import java.util.List;

public class GoToMarketGoodsAdapter extends BaseAdapter
{
    private Context        context;
    private List           items;
    private LayoutInflater inflater;
    private GoToMarketGoodsAdapterReceiver receiver;
    
    /**
     * 初始化
     * 
     * @param items
     */
    public GoToMarketGoodsAdapter(final Context context, final LayoutInflater inflater, final List items)
    {
        this.context = context;
        this.items = items;
        this.inflater = inflater;
        
        // 注册广播接收器
        final IntentFilter filter = new IntentFilter( "lcdj_go_to_market_picture_complete" );
        this.receiver = new GoToMarketGoodsAdapterReceiver();
        // The filter's action matches the one getView passes to loadBitmap; if they differed, the
        // list would never refresh when icons arrive.
        this.context.registerReceiver( this.receiver, filter );
    }
    
    /**
     * 注销广播接收器
     */
    public void release()
    {
        this.context.unregisterReceiver( this.receiver );
    }
    
    @Override
    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }
    
    @Override
    public Object getItem(final int position)
    {
        return this.items == null ? null : this.items.get( position );
    }
    
    @Override
    public long getItemId(final int position)
    {
        // Ids are just positions, unlike the Shop ids that GoodsAdapter uses.
        return position;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // A null list yields zero rows in getCount, so this cast runs only for positions below the
        // list size.
        final Shop shop = (Shop) items.get( position );
        
        // convertView is ignored, so each call inflates a fresh row.
        final View itemView = this.inflater.inflate( R.layout.item_go_to_market_goods, null );
        
        final TextView nameText = (TextView) itemView.findViewById( R.id.textView_name );
        final ImageView iconImage = (ImageView) itemView.findViewById( R.id.imageView_icon );
        
        // 显示商品
        nameText.setText( shop.getGoodsName() );
        
        // Rows whose id equals their goods type id get the fixed icon_all image and skip the image
        // fetch.
        if (shop.getId() == shop.getGoodsTypeId())
        {
            iconImage.setImageResource( R.drawable.icon_all );
        }
        else
        {
            // 获取图片
            final Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap( shop.getIconUrl(),
                    "lcdj_go_to_market_picture_complete" );
            
            // Null from loadBitmap shows the default goods-type icon until a later redraw.
            if (bitmap == null)
            {
                iconImage.setImageResource( R.drawable.icon_default_user_goods_type );
            }
            else
            {
                iconImage.setImageBitmap( bitmap );
            }
        }
        
        return itemView;
    }
    
    protected class GoToMarketGoodsAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Intent extras are ignored; every broadcast refreshes all rows.
            notifyDataSetChanged();
        }
    }
}
