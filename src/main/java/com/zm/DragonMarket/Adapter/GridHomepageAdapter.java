/*
 * Binds a list of Tag entries to grid cells that each show an icon, a title and a badge, and fills
 * in remote icons that arrive after a cell was drawn. When a Tag's count is zero and its color
 * string is non-empty, getView asks the data store for that bitmap; a miss records the path and
 * the cell's ImageView in bitmapItems. The receiver registered in the constructor hears the
 * homepage-image broadcast, reloads the matching path from the bitmap cache and puts it into the
 * queued view. destroy releases the queued bitmaps and unregisters the receiver.
 */
package com.zm.DragonMarket.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Tag;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GridHomepageAdapter extends BaseAdapter
{  
    /**
     * Resolves queued thumbnails whose path equals the intent's "name" extra.
     */
    protected class GridHomepageAdapterReceiver
        extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra leaves path null; equals then returns false for each item, so
            // nothing changes.
            final String path = intent.getStringExtra("name");
            for (int i = 0, n = GridHomepageAdapter.this.bitmapItems.size(); i < n; i++)
            {
                final ThumbnailItem thumbnailItem = (ThumbnailItem) GridHomepageAdapter.this.bitmapItems.get(i);
                // Every queued item with a matching path is updated; each holds a different cell,
                // since getView drops a cell's earlier entry when it binds the cell again.
                if (!(thumbnailItem.getPath().equals(path)))
                    continue;
                
                // On a null result the item keeps its placeholder; items stay in bitmapItems after
                // success or failure until getView rebinds their cell or releaseBitmaps runs.
                final Bitmap bitmap = BitmapUtils.loadCachedBitmap(GridHomepageAdapter.this.context, thumbnailItem.getPath(), true);
                if (bitmap != null)
                {
                    if (thumbnailItem.getView() != null)
                        thumbnailItem.getView().setImageBitmap(bitmap);
                    
                    thumbnailItem.setThumbnail(bitmap);
                }
            }
        }
    }

    private List navItems;

    /**
     * ThumbnailItem entries waiting for a broadcast, each holding a path, a bitmap and the target
     * ImageView.
     */
    private List bitmapItems;

    private LayoutInflater inflater;

    private Context context;

    private GridHomepageAdapterReceiver receiver;

    public GridHomepageAdapter(Context context, List navItems, LayoutInflater inflater)
    {
        this.receiver = new GridHomepageAdapterReceiver();
        this.bitmapItems = new ArrayList();
        this.lastNotifyTime = 0;
        this.handler = new GridHomepageAdapterHandler(this);
        this.navItems = navItems;
        this.context = context;
        this.inflater = inflater;
        // The same action name is passed to loadBitmap in getView, which ties a cache miss to the
        // broadcast this receiver handles.
        context.registerReceiver(receiver, new IntentFilter("lcdj_get_homepage_image_complete"));
    }
    
    private long lastNotifyTime;
    
    private Handler handler;
    
    /**
     * Calls notifyDataSetChanged at most once per 1000 ms; inside that window it sends message 0
     * to handler after 500 ms instead. Example: calls at 0 ms and 300 ms notify once, then queue
     * one delayed message for the second.
     */
    final void notifyThrottled()
    {
        if (System.currentTimeMillis() - lastNotifyTime >= 1000)
        {
            lastNotifyTime = System.currentTimeMillis();
            notifyDataSetChanged();
        }
        else
        {
            this.handler.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    /**
     * Clears each queued thumbnail before emptying the list, then requests garbage collection;
     * later broadcasts find nothing to update.
     */
    public void releaseBitmaps()
    {
        for (int i = 0; i < bitmapItems.size(); i++)
            ((ThumbnailItem) bitmapItems.get(i)).setThumbnail(null);
        bitmapItems.clear();
        System.gc();
    }

    private void addBitmapItem(String path, Bitmap bitmap, ImageView imageView)
    {
        ThumbnailItem item = new ThumbnailItem();
        item.setPath(path);
        item.setThumbnail(bitmap);
        item.setView(imageView);
        bitmapItems.add(item);
    }
    
    /**
     * Call once at teardown: Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is no longer registered.
     */
    public void destroy()
    {
        releaseBitmaps();
        context.unregisterReceiver(receiver);
    }

    @Override
    public int getCount()
    {
        return navItems == null ? 0 : navItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return navItems == null ? null : navItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridItemHolder holder;
        if (convertView != null)
        {
            holder = (GridItemHolder) convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.item_local_nav, null);
            ImageView icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
            TextView title = (TextView)convertView.findViewById(R.id.textView_title);
            ImageView additionIcon = (ImageView)convertView.findViewById(R.id.imageView_addition);
            ImageView rechargeBadge = (ImageView)convertView.findViewById(R.id.imageView_addition);
            TextView hint = (TextView)convertView.findViewById(R.id.textView_hint);
            holder = new GridItemHolder();
            holder.icon = icon;
            holder.title = title;
            holder.additionIcon = additionIcon;
            holder.rechargeBadge = rechargeBadge;
            holder.hint = hint;
            convertView.setTag(holder);
        }
        // Drops queued entries aimed at this cell's icon before rebinding, so a late broadcast for
        // the previous Tag cannot overwrite the new image; walking backwards keeps the remaining
        // indices valid while removing.
        Tag item = (Tag) navItems.get(position);
        for (int i = bitmapItems.size() - 1; i >= 0; i--)
            if (((ThumbnailItem) bitmapItems.get(i)).getView() == holder.icon)
                bitmapItems.remove(i);
        holder.title.setText(item.getName());
        holder.icon.setImageResource(item.getCount());
        // The icon is square, one sixth of AppConfig.screenWidth on each side. For example, 720
        // gives 120 px.
        int iconWidth = AppConfig.screenWidth / 6;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        // A view without layout params gets new ones with a 10 px bottom margin; existing params
        // keep their margins and only change size.
        if (layoutParams == null)
        {
            layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            layoutParams.setMargins(0, 0, 0, 10);
        }
        else
        {
            layoutParams.width = iconWidth;
            layoutParams.height = iconWidth;
        }
        holder.icon.setLayoutParams(layoutParams);
        // Recycled cells need the explicit GONE, or a badge set for the recharge entry would stay
        // on the next Tag bound to that cell.
        if (item.getId() == R.string.recharge_entry)
            holder.rechargeBadge.setVisibility(View.VISIBLE);
        else
            holder.rechargeBadge.setVisibility(View.GONE);
        if (item.getCount() == 0)
        {
            holder.icon.setImageResource(R.drawable.home_guoshu_roudan);
            if (item.getColor() != null && item.getColor().length() > 0)
            {
                // On a hit the image is set at once and nothing is queued.
                Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap(item.getColor(), "lcdj_get_homepage_image_complete");
                if (bitmap != null)
                    holder.icon.setImageBitmap(bitmap);
                else
                    addBitmapItem(item.getColor(), bitmap, holder.icon);
            }
        }
        return convertView;
    }

    /**
     * Cached in the cell's tag so recycled cells skip the findViewById calls.
     */
    private static class GridItemHolder
    {
        ImageView icon;

        TextView title;

        ImageView additionIcon;

        ImageView rechargeBadge;

        TextView hint;

        GridItemHolder()
        {
        }
    }

}
