/*
 * Fills a category grid from CategoryItem entries, building a new cell on each call with name,
 * description and a square icon sized from the screen width. A non-zero count is used directly as
 * a drawable resource id. Otherwise a placeholder shows, and any icon URL is loaded through the
 * shared data store; a broadcast on the registered action triggers notifyDataSetChanged. Tapping a
 * cell passes that item's sort index to the ResultListener. release unregisters the receiver and
 * must be called once.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.CategoryItem;
import com.zm.DragonMarket.util.AppConfig;

import java.util.List;

public class GridCategoryAdapter extends BaseAdapter implements View.OnClickListener
{
    private List          items;
    private Context       context;
    private LayoutInflater inflater;
    
    /**
     * May be null; taps are then ignored.
     */
    private ResultListener listener;
    
    private GridCategoryAdapterReceiver receiver = new GridCategoryAdapterReceiver();
    
    public GridCategoryAdapter(final Context context, final List items, final LayoutInflater inflater)
    {
        this.items = items;
        this.context = context;
        this.inflater = inflater;
        
        final IntentFilter filter = new IntentFilter( "lcdj_get_category_image_complete" );
        this.context.registerReceiver( this.receiver, filter );
    }
    
    /**
     * 注销广播接收器
     */
    public void release()
    {
        this.context.unregisterReceiver( this.receiver );
    }
    
    /**
     * 指定事件监听器
     * 
     * @param listener
     */
    public void setListener(final ResultListener listener)
    {
        this.listener = listener;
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
        // Every item reports id 0.
        return 0;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // convertView is ignored, and the row is inflated without a parent.
        final View itemView = inflater.inflate( R.layout.item_category, null );
        
        final ImageView iconImage = (ImageView) itemView.findViewById( R.id.imageView_icon );
        final TextView nameText = (TextView) itemView.findViewById( R.id.textView_name );
        final TextView descText = (TextView) itemView.findViewById( R.id.textView_desc );
        
        final CategoryItem item = (CategoryItem) items.get( position );
        
        nameText.setText( item.getName() );
        descText.setText( item.getDescription() );
        
        // Square icon a fifth of AppConfig.screenWidth; e.g. 720 gives 144.
        final int iconSize = AppConfig.screenWidth / 5;
        // The icon's params are cast to LinearLayout.LayoutParams, so the icon's parent in
        // item_category must be a LinearLayout. When none are set, new ones are made.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
        
        if (params == null)
        {
            params = new LinearLayout.LayoutParams( iconSize, iconSize );
        }
        else
        {
            params.width = iconSize;
            params.height = iconSize;
        }
        
        iconImage.setLayoutParams( params );
        
        // A non-zero getCount value is passed to setImageResource as a drawable id; 0 selects the
        // placeholder and remote-icon path.
        if (item.getCount() != 0)
        {
            iconImage.setImageResource( item.getCount() );
        }
        else
        {
            // The placeholder is set first, so it stays when the icon URL is empty or loadBitmap
            // returns null.
            iconImage.setImageResource( R.drawable.more_goods );
            
            if (item.getIcon() != null && item.getIcon().length() > 0)
            {
                // Each broadcast on this action refreshes the grid, so loadBitmap is called again
                // for cells still showing the placeholder.
                final Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap( item.getIcon(), "lcdj_get_category_image_complete" );
                
                if (bitmap != null)
                {
                    iconImage.setImageBitmap( bitmap );
                }
            }
        }
        
        // The position tag lets the shared onClick find the item.
        itemView.setTag( Integer.valueOf( position ) );
        itemView.setOnClickListener( this );
        
        return itemView;
    }
    
    @Override
    public void onClick(final View v)
    {
        final int position = ((Integer) v.getTag()).intValue();
        
        if (this.listener != null)
        {
            final CategoryItem item = (CategoryItem) items.get( position );
            // The item's sort index, not its position, is passed to onAction.
            this.listener.onAction( item.getSortIndex() );
        }
    }
    
    protected class GridCategoryAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Intent contents are ignored; any broadcast refreshes every cell.
            notifyDataSetChanged();
        }
    }
}
