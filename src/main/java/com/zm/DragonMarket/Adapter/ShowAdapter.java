/*
 * Shows Comment entries as rows with nickname, time label, text, up to three pictures and like and
 * reply counts. Each getView call inflates a fresh row, loads pictures through the data store with
 * the show-list action and falls back to the launcher icon on a miss. Clicks on the head photo,
 * the like and comment icons and each picture go to listener classes that receive this adapter.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Comment;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.List;

public class ShowAdapter extends BaseAdapter
{  
    protected class ShowListReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getAction().equals("lcdj_show_list_adapter_complete");
        }
    }

    private List items;
    
    private Context context;
    
    private LayoutInflater inflater;

    public ShowAdapter(Context context, List items, LayoutInflater inflater)
    {
        this.context = context;
        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null list and for positions outside it.
        return items == null||position <0||position>=items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Out-of-range positions and a null list give -1; otherwise the Comment's own id.
        return items == null||position <0||position>=items.size() ? -1 : ((Comment)items.get(position)).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 没有使用缓存
        convertView = inflater.inflate(R.layout.item_show, null);
        // Expects a non-null list and a position below getCount; items.get throws for a position
        // outside the list.
        Comment comment = (Comment) items.get(position);
        ImageView imageView_head_photo = (ImageView)convertView.findViewById(R.id.imageView_head_photo);
        TextView textView_nick_name = (TextView)convertView.findViewById(R.id.textView_nick_name);
        TextView textView_time = (TextView)convertView.findViewById(R.id.textView_time);
        TextView textView_content = (TextView)convertView.findViewById(R.id.textView_content);
        LinearLayout linearLayout_picture = (LinearLayout)convertView.findViewById(R.id.linearLayout_picture);
        TextView textView_address = (TextView)convertView.findViewById(R.id.textView_address);
        ImageView imageView_attention = (ImageView)convertView.findViewById(R.id.imageView_attention);
        ImageView imageView_comment = (ImageView)convertView.findViewById(R.id.imageView_comment);
        TextView textView_attention = (TextView)convertView.findViewById(R.id.textView_attention);
        TextView textView_comment = (TextView)convertView.findViewById(R.id.textView_comment);
        textView_nick_name.setText( comment.getNickname() );
        textView_address.setText( comment.getAvatar() );
        textView_attention.setText( comment.getLikeCount()+"" );
        textView_comment.setText( comment.getReplyCount()+"" );
        // The creation time is turned into display text by CommonUtils.formatTimeLabel.
        textView_time.setText( CommonUtils.formatTimeLabel( comment.getCreatedAt() ) );
        // Null or empty content hides the text view; each row is freshly inflated, so no recycled
        // visibility has to be restored.
        if ( comment.getContent() == null || comment.getContent().length()<=0 )
            textView_content.setVisibility(View.GONE);
        else
            textView_content.setText( comment.getContent() );
        // The replies list is read as picture URLs; none hides the picture strip.
        if( comment.getReplies()==null || comment.getReplies().size()<=0 )
            linearLayout_picture.setVisibility(View.GONE);
        else
        {
            List list = comment.getReplies();
            // At most three pictures per row: with five entries, indices 0 to 2 are added and the
            // rest are skipped.
            for ( int i=0; i<list.size() && i<3; i++)
            {
                String url = (String)list.get(i);
                // Each picture view is created in code with no layout params, so addView gives it
                // the LinearLayout's defaults.
                ImageView imageView = new ImageView(context);
                Bitmap bitmap = PsApplication.instance.getDataStore().loadBitmap(url, "lcdj_show_list_adapter_complete");
                if( bitmap != null )
                    imageView.setImageBitmap(bitmap);
                else
                    imageView.setImageResource(R.drawable.ic_launcher);
                // Views are only added, never removed, which is safe because the strip belongs to
                // a row inflated in this call.
                linearLayout_picture.addView(imageView);
                imageView.setOnClickListener( new ShowItemClickListener(this) );
            }
        }
        imageView_head_photo.setOnClickListener( new ShowHeaderClickListener(this) );
        imageView_attention.setOnClickListener( new ShowFooterClickListener(this) );
        imageView_comment.setOnClickListener( new ShowEmptyClickListener(this) );

        return convertView;
    }
    
}
