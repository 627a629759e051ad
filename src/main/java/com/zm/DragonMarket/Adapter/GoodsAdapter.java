/*
 * Shows Shop goods rows with a picture, name, description, store name and a buy button, reusing
 * row views through ViewHolder tags. getView looks up the picture path in the thumbnail cache. On
 * a miss it clears the icon and runs ImageLoadTask, whose loadImage decodes at imageSize and adds
 * a cache entry. Rows pick up loaded pictures only when the adapter is next notified, which
 * notifyThrottled limits to once per second. The constructor registers the picture receiver;
 * release unregisters it and empties the cache. Buy-button taps report the row position to the
 * ResultListener.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thumbnails are cached in cachedPictures, keyed by path. A cache miss starts an AsyncTask; if
 * decoding fails there, the data store fetches the image, and its broadcast fills the entry.
 */
public class GoodsAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Also passed to BitmapUtils.loadSampledBitmap when decoding, on both the worker and main
     * threads.
     */
    private Context context;
    private List    items;
    private LayoutInflater inflater;
    
    /**
     * May stay null; taps are then ignored.
     */
    private ResultListener listener;
    
    private GoodsListAdapterReceiver receiver = new GoodsListAdapterReceiver();
    /**
     * Synchronized because addImage runs on the AsyncTask worker thread while findCachedBitmap and
     * the receiver read the list on the main thread. Each element is a ThumbnailItem. A null
     * thumbnail marks a path still waiting for the data store.
     */
    private List                     cachedPictures = Collections.synchronizedList( new ArrayList() );
    /**
     * Starts at 0, so the first notifyThrottled call always notifies at once.
     */
    private long lastNotifyTime = 0;                                  // 上一次通知适配器更新的时间
    /**
     * Thumbnail side is a quarter of AppConfig.screenWidth; e.g. 720 gives 180, and integer division
     * drops the remainder.
     */
    private int  imageSize      = AppConfig.screenWidth / 4;                        // 图片大小
    /**
     * Constructed with this adapter. loadImage and notifyThrottled send it empty message 0, the
     * latter with a 500 ms delay.
     */
    private Handler handler = new GoodsAdapterHandler( this );
        
    // 图片加载异步任务
    private ImageLoadTask loadTask;
    
    // 异步加载图片的任务
    private class ImageLoadTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Runs on the AsyncTask worker thread, so loadImage's decode and addImage happen off the
         * main thread.
         */
        @Override
        // 在后台加载的方法
        protected String doInBackground(String... params)
        {
            return loadImageInBackground(params);
        }
        
        @Override
        protected void onPreExecute()
        {
            
        }
        
        // 图片加载完毕需要调用的方法
        @Override
        protected void onPostExecute(String result)
        {
            // The result is always "ok" and onImageLoaded does nothing, so the task's completion
            // itself never updates a row.
            onImageLoaded(result);
        }
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            onProgress(values);
        }
        
        // 载入方法调用
        protected String loadImageInBackground(String... params)
        {
            // Only the first parameter is read; getView always passes exactly one path.
            loadImage(params[0]);
            return "ok";
        }
        
        protected void onProgress(Integer... values)
        {
            
        }
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
        
        protected void onImageLoaded(String result)
        {
            
        }
    }
    
    /**
     * 释放
     */
    public void release()
    {
        // 注销广播接收器
        context.unregisterReceiver( this.receiver );
        
        // Unregistering first means no later broadcast decodes into entries that are about to be
        // cleared.
        recycleBitmaps();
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
    
    public GoodsAdapter(final Context context, final List items, final LayoutInflater inflater)
    {
        this.context = context;
        this.items = items;
        this.inflater = inflater;
        
        // The action must match the one loadImage passes to loadBitmap, or fetched images never
        // reach the receiver.
        context.registerReceiver( this.receiver, new IntentFilter( "lcdj_goods_list_picture_complete" ) );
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
        // Ids are Shop ids, or -1 when the list is null.
        return this.items == null ? -1 : ((Shop) this.items.get( position )).getId();
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder holder;
        
        // A reused row already carries its ViewHolder from setTag below, so findViewById runs only
        // once per inflated row.
        if (convertView != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            holder = new ViewHolder();
            
            convertView = this.inflater.inflate( R.layout.item_goods, null );
            
            final ImageView iconImage = (ImageView) convertView.findViewById( R.id.imageView_goods_picture );
            final TextView nameText = (TextView) convertView.findViewById( R.id.textView_goods_name );
            final TextView descText = (TextView) convertView.findViewById( R.id.textView_goods_desc );
            final TextView storeText = (TextView) convertView.findViewById( R.id.textView_store_name );
            final ImageView buyImage = (ImageView) convertView.findViewById( R.id.imageView_buy );
            
            holder.icon = iconImage;
            holder.name = nameText;
            holder.desc = descText;
            holder.store = storeText;
            holder.buyButton = buyImage;
            
            convertView.setTag( holder );
        }
        
        // Positions outside the list return null instead of a view.
        if (this.items != null && position < this.items.size())
        {
            final Shop item = (Shop) this.items.get( position );
            
            if (item.getPhotos() != null && item.getPhotos().size() > 0)
            {
                String path;
                // isSelf 0 uses the stored path directly; any other uses a thumbnail path derived
                // with AppConfig.thumbnailWidth.
                if(item.getIsSelf()==0){
                	path=(String)item.getPhotos().get( 0 );
                }
                else
                	path = BitmapUtils.getThumbnailPath( (String) item.getPhotos().get( 0 ), AppConfig.thumbnailWidth );
                
                // Null comes back both for an unknown path and for a path whose entry has no
                // thumbnail yet.
                Bitmap bitmap = findCachedBitmap(position,path);
                
                // The icon is cleared first, so a reused row does not keep the previous row's
                // picture while loading.
                if (bitmap == null)
                {
                    // 启动异步任务获取图片
                    holder.icon.setImageBitmap( null );
                    
                    // Every miss starts a task, even for a path already waiting in cachedPictures.
                    loadTask = new ImageLoadTask();
                    // The loaded bitmap is never put on this holder. The row shows it on a later
                    // getView, after the adapter is notified.
                    loadTask.execute( path );
                }
                else
                {
                    holder.icon.setImageBitmap( bitmap );
                }
            }
            else
            {
                // Goods with no photos get the fixed default icon and no load.
                holder.icon.setImageResource( R.drawable.icon_default );
            }
            
            // A presales of 1 prefixes the presale label to the name.
            if (item.getPresales() == 1)
            {
                holder.name.setText( this.context.getString( R.string.presales ) + item.getGoodsName() );
            }
            else
            {
                holder.name.setText( item.getGoodsName() );
            }
            
            holder.desc.setText( item.getGoodsDesc() );
            holder.store.setText( item.getStoreName() );
            
            // The position tag is rewritten on each bind, so a reused button reports its current
            // row.
            holder.buyButton.setTag( Integer.valueOf( position ) );
            holder.buyButton.setOnClickListener( this );
        }
        else
        {
            return null;
        }
        
        return convertView;
    }
    
    protected class GoodsListAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // 获取图片路径
            final String path = intent.getStringExtra( "name" );
            boolean isImageLoaded = false;
            
            // 缓存图片
            for (int i = 0; i < cachedPictures.size(); i++)
            {
                final ThumbnailItem item = (ThumbnailItem) cachedPictures.get(i);
                
                // Only entries still lacking a thumbnail whose path equals the broadcast's "name"
                // extra qualify. The break stops at the first one, so one broadcast fills one
                // entry even if several wait on the same path.
                if (item.getThumbnail() == null && path != null && path.equals( item.getPath() ))
                {
                    // The file is decoded again here, on the main thread, with imageSize for both
                    // sides. isImageLoaded is set even if this returns null.
                    final Bitmap bitmap = BitmapUtils.loadSampledBitmap(GoodsAdapter.this.context, item.getPath(), imageSize, imageSize);
                    item.setThumbnail( bitmap );
                    isImageLoaded = true;
                    break;
                }
            }
            
            if (isImageLoaded == true)
            {
                notifyThrottled();
            }
        }
    }
    
    /**
     * 节流通知数据更新
     */
    final void notifyThrottled()
    {
        final long current = System.currentTimeMillis();
        // Example: lastNotifyTime 10 000 and current 10 400 give 400, under 1000. No notify
        // happens now, and message 0 is posted to the handler for 500 ms later. At 11 000 or later
        // it notifies and records the time.
        if ((current - lastNotifyTime) >= 1000)
        {
            lastNotifyTime = current;
            notifyDataSetChanged();
        }
        else
        {
            handler.sendEmptyMessageDelayed( 0, 500 );
        }
    }
    
    /**
     * 回收内存
     */
    public void recycleBitmaps()
    {
        try
        {
            // Each entry's view and thumbnail references are dropped before the list is cleared
            // and a garbage collection is requested.
            for (int i = 0; i < this.cachedPictures.size(); i++)
            {
                final ThumbnailItem item = (ThumbnailItem) this.cachedPictures.get( i );
                
                item.getThumbnail();
                
                item.setView( null );
                item.setThumbnail( null );
            }
            
            this.cachedPictures.clear();
            System.gc();
        }
        catch(final Exception e)
        {
            
        }
    }
    
    /**
     * 按图片路径获取图片
     * 
     * @param position
     * @param path
     * @return
     */
    private Bitmap findCachedBitmap(final int position, final String path)
    {
        // Linear scan in insertion order. The first entry whose path equals the argument decides
        // the result, whatever later entries hold.
        for (int i = 0; i < this.cachedPictures.size(); i++)
        {
            final ThumbnailItem item = (ThumbnailItem) this.cachedPictures.get( i );
            
            if (item.getPath().equals( path ))
            {
                return item.getThumbnail();
            }
        }
        
        return null;
    }
    
    private void addImage(final String path, final Bitmap bitmap)
    {
        // Always appends, so the same path can appear in several entries.
        final ThumbnailItem item = new ThumbnailItem();
        
        item.setPath( path );
        item.setThumbnail( bitmap );
        
        this.cachedPictures.add( item );
    }
    
    /**
     * 异步获取图片
     * 
     * @param path
     */
    private void loadImage(final String path)
    {
        // Decodes from the path with imageSize as both target sides.
        final Bitmap bitmap = BitmapUtils.loadSampledBitmap(context, path, imageSize, imageSize);
        
        if (bitmap != null)
        {
            addImage( path, bitmap );
            handler.sendEmptyMessage( 0 );
        }
        else
        {
            // The empty entry is added before loadBitmap, so the broadcast finds an entry to fill.
            addImage( path, null );
            
            // The return value is ignored here; only the receiver fills the entry.
            PsApplication.instance.getDataStore().loadBitmap( path, "lcdj_goods_list_picture_complete" );
        }
    }
    
    @Override
    public void onClick(final View v)
    {
        if (this.listener != null)
        {
            // The row position stored in the button's tag is passed to listener.onAction.
            this.listener.onAction( ((Integer) v.getTag()).intValue() );
        }
    }
    
    /**
     * Holds one row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView  name;
        TextView  desc;
        TextView  store;
        ImageView buyButton;
    }
}
