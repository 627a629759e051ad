/*
 * Lists orders as rows with a thumbnail, name, description, amount and an action button chosen by
 * the order's state. getView loads the first picture through the data store with the order-picture
 * action. The receiver, registered for that action and for the payment-transaction action,
 * refreshes the whole list, so late images and payment results both redraw rows. The click
 * listener classes receive this adapter and the SearchFilter of their row; release must be called
 * to unregister the receiver.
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
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter
implements View.OnClickListener
{
    /**
     * Reads nothing from the intent; any matching broadcast triggers a full notifyDataSetChanged.
     */
    protected class OrderAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * SearchFilter orders; a null list shows no rows.
     */
    List items;
    
    Context context;
    
    private LayoutInflater inflater;
    
    private OrderAdapterReceiver receiver;
    
    private ResultListener listener;
    
    public OrderAdapter(Context context, List items, LayoutInflater inflater)
    {
        this.receiver = new OrderAdapterReceiver();
        this.context = context;
        this.items = items;
        this.inflater = inflater;
        IntentFilter intentFilter = new IntentFilter("lcdj_order_picture_complete");
        intentFilter.addAction("lcdj_get_payment_transaction_complete");
        context.registerReceiver(receiver, intentFilter);
    }

    public void release()
    {
        context.unregisterReceiver(receiver);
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
        // Ids come from the goods id, so two orders for the same goods report the same id.
        return items == null ? -1 : ((SearchFilter)items.get(i)).getGoodsId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each call inflates a fresh row; a null list or an out-of-range position returns a null
        // view.
        if (items != null && position < items.size())
        {
            SearchFilter searchFilter = (SearchFilter) items.get(position);
            convertView = inflater.inflate(R.layout.item_my_order, null);
            ImageView imageView_icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
            TextView textView_name = (TextView)convertView.findViewById(R.id.textView_name);
            TextView textView_desc = (TextView)convertView.findViewById(R.id.textView_desc);
            TextView textView_money = (TextView)convertView.findViewById(R.id.textView_money);
            Button button_evaluate = (Button)convertView.findViewById(R.id.button_evaluate);

            // 商品图片
            if ( searchFilter.getItems()!=null && searchFilter.getItems().size()>0 )
            {
                // The items list is tried first and the picts string only when that list is empty.
                // Thumbnail paths are built with AppConfig.thumbnailWidth as the second argument.
                String url = BitmapUtils.getThumbnailPath((String) searchFilter.getItems().get(0), AppConfig.thumbnailWidth);
                // On a miss the layout's default image stays; when the picture later arrives, the
                // broadcast refreshes the list and getView runs again.
                Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap(url, "lcdj_order_picture_complete");
                if (bitmap != null)
                    imageView_icon.setImageBitmap(bitmap);
            }
            else if ( searchFilter.getPicts()!=null && searchFilter.getPicts().length()>0 )
            {
                // The check is indexOf > 0, so a picts string that starts with ";" goes to the comma
                // branch. Example: "a.jpg,x;b.jpg,y" gives images[0] "a.jpg,x" and args[0]
                // "a.jpg".
                if ( searchFilter.getPicts().indexOf(";")>0 )     // "url,...;url,...; ..."
                {
                    // Only the first semicolon-separated entry is used, and only its first
                    // comma-separated field is taken as the picture path.
                    String[] images = CommonUtils.splitString(searchFilter.getPicts(), ";");
                    if ( images!=null && images.length>0 )      // 取第一张
                    {
                        String[] args = CommonUtils.splitString(images[0], ",");
                        if ( args!=null && args.length>0 )
                        {
                            String url = BitmapUtils.getThumbnailPath(args[0], AppConfig.thumbnailWidth);
                            Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap(url, "lcdj_order_picture_complete");
                            if (bitmap != null)
                                imageView_icon.setImageBitmap(bitmap);
                        }
                    }
                }
                else        // 以逗号分隔的 url 文件名
                {
                    // Example: "a.jpg,b.jpg" gives images[0] "a.jpg".
                    String[] images = CommonUtils.splitString(searchFilter.getPicts(), ",");   // 第一个图像为商品图像
                    if ( images!=null && images.length>0 )
                    {
                        String url = BitmapUtils.getThumbnailPath(images[0], AppConfig.thumbnailWidth);
                        Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap(url, "lcdj_order_picture_complete");
                        if (bitmap != null)
                            imageView_icon.setImageBitmap(bitmap);
                    }
                }
            }
                        
            // A presales value of 1 puts the presales label in front of the goods name.
            if( searchFilter.getPresales() == 1 )
                textView_name.setText( context.getString(R.string.presales)+searchFilter.getGoodsName() );
            else
                textView_name.setText( searchFilter.getGoodsName() );
            textView_desc.setText( searchFilter.getGoodsDesc() );
            // The shown amount is built by CommonUtils.formatScaled from both the amount and the
            // count.
            textView_money.setText( CommonUtils.formatScaled(searchFilter.getAmount(), searchFilter.getCount()) );
            // state selects the button: 3 evaluate, 1 pay or waiting, 6 received, 12 cancelled,
            // and any other value delivering. A click listener is attached only for 3, and for 1
            // when the pay label is shown.
            if( searchFilter.getState() == 3 )
            {
                button_evaluate.setText(R.string.evaluate);
                button_evaluate.setOnClickListener( new EvaluateClickListener(this, searchFilter) );
            }
            else if( searchFilter.getState() == 1 )
            {
                // Under state 1, a payType of 4 shows the waiting label with no click action.
                if( searchFilter.getPayType() == 4 )
                    button_evaluate.setText(R.string.waiting_deal);
                else
                {
                    button_evaluate.setText(R.string.now_pay);
                    button_evaluate.setOnClickListener( new PostOrderClickListener(this, searchFilter) );
                }
            }
            else if( searchFilter.getState() == 6 )
                button_evaluate.setText(R.string.received_order);
            else if( searchFilter.getState() == 12 )
                button_evaluate.setText(R.string.cancelled);
            else
                button_evaluate.setText(R.string.delivering);
            
            // Tapping the picture hands the order to OrderGoodsClickListener whatever its state.
            imageView_icon.setOnClickListener( new OrderGoodsClickListener(this, searchFilter) );
        }
        else
            convertView = null;
        
        return convertView;
    }

    /**
     * The view's tag must be an Integer; it is passed to the listener's onAction.
     */
    @Override
    public void onClick(View v) {
        if ( listener != null)
            listener.onAction( (Integer)v.getTag() );
    }
    
}
