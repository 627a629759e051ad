/*
 * Lists Shop entries as rows with a picture, name, description and two action buttons. Each button
 * carries a tag "what,position" and routes to onClick, which parses it and calls the listener's
 * onProgress with both numbers; setListener must be called first or clicks do nothing. The
 * receiver registered for the goods-list picture action refreshes the list when a picture arrives,
 * and release unregisters it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.List;

public class PostedGoodsAdapter extends BaseAdapter
implements View.OnClickListener
{  
    protected class GoodsListAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            notifyDataSetChanged();
        }
    }

    private List items;
    
    Context context;
    
    private LayoutInflater inflater;
    
    private GoodsListAdapterReceiver receiver;
    
    private ResultListener listener;
    
    public PostedGoodsAdapter(Context context, List items, LayoutInflater inflater)
    {
        this.receiver = new GoodsListAdapterReceiver();
        this.context = context;
        this.items = items;
        this.inflater = inflater;
        IntentFilter intentFilter = new IntentFilter("lcdj_goods_list_picture_complete");
        context.registerReceiver(receiver, intentFilter);
    }

    public void release()
    {
        context.unregisterReceiver(receiver);
    }

    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // A null list gives -1; otherwise the id comes from the Shop itself.
        return items == null ? -1 : ((Shop) items.get(i)).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a fresh row; a null list or an out-of-range position returns a null
        // view.
        if (items != null && position < items.size())
        {
            Shop shop = (Shop) items.get(position);
            convertView = inflater.inflate(R.layout.item_posted_goods, null);
            ImageView imageView_icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
            TextView textView_name = (TextView)convertView.findViewById(R.id.textView_name);
            TextView textView_desc = (TextView)convertView.findViewById(R.id.textView_desc);
            Button button_update = (Button)convertView.findViewById(R.id.button_update);
            Button button_delete = (Button)convertView.findViewById(R.id.button_delete);

            // 商品图片
            if ( shop.getPhotos()!=null && shop.getPhotos().size()>0 )
            {
                // Only the first photo is loaded; a miss keeps the layout's default image until
                // the broadcast redraws the list.
                Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap((String) shop.getPhotos().get(0), "lcdj_goods_list_picture_complete");
                if ( bitmap != null )
                    imageView_icon.setImageBitmap(bitmap);
            }
                        
            textView_name.setText( shop.getGoodsName() );
            textView_desc.setText( shop.getGoodsDesc() );
            // Example: the row at position 3 tags its buttons "1,3" and "2,3".
            button_update.setTag("1,"+position);
            button_delete.setTag("2,"+position);
            button_update.setOnClickListener(this);
            button_delete.setOnClickListener(this);
            
            // A state of 1 labels the buttons update and off-shelf, and any other value
            // re-shelve and delete. The action codes stay 1 and 2 in both cases, so the listener
            // must check the item to tell them apart.
            if ( shop.getState() == 1 )
            {
                button_update.setText(R.string.update);
                button_delete.setText(R.string.off_shelf);
            }
            else
            {
                button_update.setText(R.string.re_shelves);
                button_delete.setText(R.string.delete);
            }

            // Tapping the picture hands the Shop to PostedGoodsClickListener regardless of state.
            imageView_icon.setOnClickListener( new PostedGoodsClickListener(this, shop) );
        }
        else
            convertView = null;
        
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        if ( listener != null)
        {
            // Example: tag "2,5" gives what 2 and position 5; Integer.parseInt throws
            // NumberFormatException on a non-numeric part.
            String[] parts = CommonUtils.splitString( (String)v.getTag(), "," );
            int what = Integer.parseInt(parts[0]);
            int position = Integer.parseInt(parts[1]);
            listener.onProgress(what, position);
        }
    }
}
