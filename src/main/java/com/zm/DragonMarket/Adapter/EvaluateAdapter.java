/*
 * Shows a list of Product reviews, building a fresh row each time with star rating, reviewer name,
 * text, first picture, time and shop reply. Pictures come from the shared data store's loadBitmap,
 * and a row shows a default icon whenever that returns null. The constructor registers a receiver
 * for the same action string passed to loadBitmap. Each broadcast it gets calls
 * notifyDataSetChanged, so visible rows rebuild and ask for their pictures again. The owner must
 * call release once when done, to unregister that receiver.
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
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter
{
    /**
     * Used to register and unregister the receiver and to read the reply label string.
     */
    private Context context;
    /**
     * Elements are cast to Product; a null list makes the adapter empty.
     */
    private List   items;
    private LayoutInflater inflater;
    private EvaluateAdapterReceiver receiver;
    
    /**
     * 初始化
     * 
     * @param items
     */
    public EvaluateAdapter(final Context context, final List items, final LayoutInflater inflater)
    {
        // The caller's context is kept, with the receiver registered on it, until release.
        this.context = context;
        this.items = items;
        this.inflater = inflater;
        
        // 注册广播接收器
        this.receiver = new EvaluateAdapterReceiver();
        // The same action string is passed to loadBitmap below, so the two must stay identical or
        // rows never refresh.
        this.context.registerReceiver( this.receiver, new IntentFilter( "lcdj_evaluate_get_image_complete" ) );
    }
    
    /**
     * 注销广播接收器
     */
    public void release()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call fails.
        this.context.unregisterReceiver( this.receiver );
    }
    
    @Override
    public int getCount()
    {
        // A null list reports zero rows, so a list view never reaches getView, which reads items
        // without a null check.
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
        // Row ids are Product ids; a null list gives 0.
        return this.items == null ? 0 : ((Product) this.items.get( position )).getId();
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final Product product = (Product) this.items.get( position );
        // convertView is ignored, so every call inflates a new row. With a null parent, the root's
        // layout params from the XML are not applied.
        final View itemView = inflater.inflate( R.layout.item_evaluate, null );
        
        // 评分
        final ImageView starImage1 = (ImageView) itemView.findViewById( R.id.imageView_star_1 );
        final ImageView starImage2 = (ImageView) itemView.findViewById( R.id.imageView_star_2 );
        final ImageView starImage3 = (ImageView) itemView.findViewById( R.id.imageView_star_3 );
        final ImageView starImage4 = (ImageView) itemView.findViewById( R.id.imageView_star_4 );
        final ImageView starImage5 = (ImageView) itemView.findViewById( R.id.imageView_star_5 );
        
        final TextView userNameText = (TextView) itemView.findViewById( R.id.textView_user_name );
        final TextView timeText = (TextView) itemView.findViewById( R.id.textView_time );
        final TextView evaluateText = (TextView) itemView.findViewById( R.id.textView_evaluate );
        final TextView replyText = (TextView) itemView.findViewById( R.id.textView_evaluate_reply );
        
        final ImageView evaluateImage = (ImageView) itemView.findViewById( R.id.imageView_evaluate );
        
        // 显示评分
        if (product.getRating() <= 0)
        {
            starImage1.setImageResource( R.drawable.star_blank_evaluate );
            starImage2.setImageResource( R.drawable.star_blank_evaluate );
            starImage3.setImageResource( R.drawable.star_blank_evaluate );
            starImage4.setImageResource( R.drawable.star_blank_evaluate );
            starImage5.setImageResource( R.drawable.star_blank_evaluate );
        }
        else if (product.getRating() == 1)
        {
            starImage1.setImageResource( R.drawable.star_check );
            starImage2.setImageResource( R.drawable.star_blank_evaluate );
            starImage3.setImageResource( R.drawable.star_blank_evaluate );
            starImage4.setImageResource( R.drawable.star_blank_evaluate );
            starImage5.setImageResource( R.drawable.star_blank_evaluate );
        }
        else if (product.getRating() == 2)
        {
            starImage1.setImageResource( R.drawable.star_check );
            starImage2.setImageResource( R.drawable.star_check );
            starImage3.setImageResource( R.drawable.star_blank_evaluate );
            starImage4.setImageResource( R.drawable.star_blank_evaluate );
            starImage5.setImageResource( R.drawable.star_blank_evaluate );
        }
        else if (product.getRating() == 3)
        {
            starImage1.setImageResource( R.drawable.star_check );
            starImage2.setImageResource( R.drawable.star_check );
            starImage3.setImageResource( R.drawable.star_check );
            starImage4.setImageResource( R.drawable.star_blank_evaluate );
            starImage5.setImageResource( R.drawable.star_blank_evaluate );
        }
        else if (product.getRating() == 4)
        {
            starImage1.setImageResource( R.drawable.star_check );
            starImage2.setImageResource( R.drawable.star_check );
            starImage3.setImageResource( R.drawable.star_check );
            starImage4.setImageResource( R.drawable.star_check );
            starImage5.setImageResource( R.drawable.star_blank_evaluate );
        }
        else if (product.getRating() == 5)
        {
            starImage1.setImageResource( R.drawable.star_check );
            starImage2.setImageResource( R.drawable.star_check );
            starImage3.setImageResource( R.drawable.star_check );
            starImage4.setImageResource( R.drawable.star_check );
            starImage5.setImageResource( R.drawable.star_check );
        }
        
        // 用户名称
        final String userName = product.getEvaluateUserName();
        
        // The reviewer name is read from getEvaluateUserName; a name that is a mobile number is shown
        // masked.
        if (CommonUtils.isMobileNumber( userName ))
        {
            userNameText.setText( CommonUtils.maskPhoneNumber( userName ) );
        }
        else
        {
            userNameText.setText( userName );
        }
        
        // Null or empty review text hides the text view instead of showing an empty line.
        if (product.getContent() == null || product.getContent().length() == 0)
        {
            evaluateText.setVisibility( View.GONE );
        }
        else
        {
            evaluateText.setText( product.getContent() );
        }
        
        // Only the first picture is shown; with none, the image view is hidden.
        if (product.getPictures().size() == 0)
        {
            evaluateImage.setVisibility( View.GONE );
        }
        else
        {
            // When loadBitmap returns null, the default icon is shown. The row asks again on every
            // redraw, including the one a broadcast on this action causes.
            final Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap( (String) product.getPictures().get( 0 ), "lcdj_evaluate_get_image_complete" );
            
            if (bitmap != null)
            {
                evaluateImage.setImageBitmap( bitmap );
            }
            else
            {
                evaluateImage.setImageResource( R.drawable.icon_default_evaluate );
            }
        }
        
        // 时间
        timeText.setText( CommonUtils.formatTimeLabel( product.getPublishTime() ) );
        
        // The reply line appears only for a non-empty replyContent, prefixed with the service reply
        // label.
        if (product.getReplyContent() != null && product.getReplyContent().length() > 0)
        {
            // The label string and the reply are joined directly, with no separator added here.
            replyText.setText( this.context.getString( R.string.service_reply ) + product.getReplyContent() );
        }
        else
        {
            replyText.setVisibility( View.GONE );
        }
        
        return itemView;
    }
    
    /**
     * The intent's content is ignored; any broadcast on the action refreshes the whole list.
     */
    protected class EvaluateAdapterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            notifyDataSetChanged();
        }
    }
}
