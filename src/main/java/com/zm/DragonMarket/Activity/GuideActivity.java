/*
 * Shows a swipeable series of guide pages, one ImageView per drawable, with a row of indicator
 * dots and a start button that appears on the last page. Swipes and dot taps both end in showPage,
 * which moves the disabled state to the current dot and toggles the start button; currentPage is
 * the shared state that keeps the dots in step with the pager. Pressing start records in
 * preferences that the guide was shown, then opens the login screen.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.Adapter.ImagePagerAdapter;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends Activity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The page count comes from this array, so the indicator layout must hold at least this many
     * ImageView children.
     */
    private final static int[] guideImageResIds = {
            R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher };

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private List pageViews;
    private ImageView[] indicators;
    private Button startButton;

    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        startButton = (Button) findViewById(R.id.button_start);

        pageViews = new ArrayList();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);  
        
        for (int i = 0; i < guideImageResIds.length; i++) {
            ImageView iv = new ImageView(this);  
            iv.setLayoutParams(lp);  
            iv.setImageResource(guideImageResIds[i]);
            pageViews.add(iv);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        initIndicators();

        startButton.setOnClickListener(this);
    }

    private void initIndicators() {
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
        //加载图片数组
        indicators = new ImageView[guideImageResIds.length];

        for(int i = 0; i< guideImageResIds.length; i++){
            //得到一个LinearLayout下面的每一个子元素
            indicators[i] = (ImageView) ll.getChildAt(i);

            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            // The tag holds the page index that onClick reads back.
            indicators[i].setTag(Integer.valueOf(i));
        }
        //设置当前的引导页
        currentPage = 0;
        // A disabled dot marks the current page; all the others stay enabled.
        indicators[currentPage].setEnabled(false);
    }

    private void selectPage(int page){
        if(page<0 || page>= guideImageResIds.length)
        {
            return;
        }
        viewPager.setCurrentItem(page);
    }

    private void showPage(int page){
        // Ignores pages out of range, and a repeat of the current page.
        if(page<0 || page>guideImageResIds.length-1)
        {
            return;
        }
        if(currentPage==page)
        {
            return;
        }

        // The old currentPage is still needed here to re-enable the previous dot, so it is
        // overwritten only afterwards.
        indicators[page].setEnabled(false);
        indicators[currentPage].setEnabled(true);

        currentPage = page;

        Log.d("", currentPage+"");
        // The start button is visible only on the last page.
        if(page == pageViews.size()-1)
        {
            startButton.setVisibility(View.VISIBLE);
        }else {
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_start) {
            startActivity(new Intent(this, LoginActivity.class));
            // Records in the system preferences that the guide has been shown.
            SharedPrefUtils.putBoolean(this,
                    AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.guideShownKey, true);
            this.finish();
        }
        else{
            // Tapping dot 2 moves the pager, which calls onPageSelected and so showPage(2).
            // Whichever showPage(2) call runs second finds currentPage already 2 and returns.
            int pos = (Integer)v.getTag();
            //显示选中的引导页
            this.selectPage(pos);
            //显示要显示的引导页
            showPage(pos);
        }
    }
}
