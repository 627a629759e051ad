/*
 * Shows SearchResult entries as rows with one picture, loaded from the data store with the
 * goods-list picture action over a launcher-icon placeholder. getItemId returns each entry's total
 * rather than a position. onClick passes a clicked view's Integer tag to the ResultListener when
 * one is set.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.SearchResult;

import java.util.List;

public class GroupbuyingAdapter extends BaseAdapter
implements View.OnClickListener
{  
    protected class GoodsListAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            adapter.notifyDataSetChanged();
        }
        
        GroupbuyingAdapter adapter;
    }

    private List items;
    
    private ResultListener listener;
    
    private LayoutInflater inflater;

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
        // Two entries with equal totals share an id.
        return items == null ? -1 : ((SearchResult) items.get(i)).getTotal();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A null list or a position past the end returns a null view.
        if (items != null && position < items.size())
        {
            SearchResult searchResult = (SearchResult) items.get(position);
            // A new row is inflated on every call, so convertView is never reused.
            convertView = inflater.inflate(R.layout.item_groupbuying, null);
            ImageView imageView_picture = (ImageView)convertView.findViewById(R.id.imageView_picture);
            
            imageView_picture.setImageResource(R.drawable.ic_launcher);
            if ( searchResult.getItems()!=null && searchResult.getItems().size()>0 )
            {
                // Only the first path in the result's items list is loaded; a miss keeps the
                // launcher icon.
                Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap((String) searchResult.getItems().get(0), "lcdj_goods_list_picture_complete");
                if ( bitmap != null)
                    imageView_picture.setImageBitmap(bitmap);
            }
        }
        else
            convertView = null;
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer. It is handed to the listener's onAction.
        if ( listener != null)
            listener.onAction( (Integer)v.getTag() );
    }
    
}
