/*
 * Builds one pager page for each image of a single home-page entry and routes clicks on a page to
 * another screen. setItem must run before the pager asks for a count, because it fills the image
 * list that getCount and instantiateItem read. setItems and setOnItemClikePosition must run before
 * the first click, because the click handler uses both. Each page is inflated and given its image
 * and caption, and the entry's type decides which caption fields show and which activity a click
 * opens. The page view is itself the key object the pager tracks, which lets isViewFromObject and
 * destroyItem work on it directly.
 */
package com.elrarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.base.BaseApplication;
import com.elrarex.baseurl.Constant;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.SecondListActivity;
import com.elrarex.ui.WebActivity;
import com.elrarex.utils.BitmapUtil;
import com.elrarex.views.StrokeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播图适配器
 * 
 */
public class ViewPaperAdapter extends PagerAdapter {
    
    /**
     * The entry shared by every page. Its type sets the caption layout and the click target for
     * all of them.
     */
    private MainViewResJsonObj  item;
    ImageLoader                 imageloader = BaseApplication.getImageLoader();
    /**
     * Image list taken from item. There is one page per element, and the page position indexes it.
     */
    List<ResSingleImageInfo>    urls;
    private PublicAdapter.OnItemClikePsotion  itemClickListener;
    private Context             cxt;
    /**
     * Built lazily on the first commodity click and then reused, so each later click overwrites
     * the same "pid" and "name" extras.
     */
    private Intent              intent;
    /**
     * Read only to find item's index for the click listener.
     */
    private List<MainViewResJsonObj> items;
    
    /**
     * The context is used to inflate pages, set up the image loader and start activities.
     */
    public ViewPaperAdapter(FragmentManager fm, Context cxt) {
        this.cxt = cxt;
    }
    
    @Override
    public int getCount() {
        return urls.size();
    }
    
    public void setItem(MainViewResJsonObj item) {
        this.urls = item.getImageInfos();
        this.item = item;
    }
    
    public void setItems(List<MainViewResJsonObj> items) {
        this.items = items;
    }
    
    public void setOnItemClikePosition(PublicAdapter.OnItemClikePsotion itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PagerItem pageItem = new PagerItem();
        // Inflated without a parent because the view is added to the container by hand before it
        // is returned.
        View view = LayoutInflater.from(cxt).inflate(R.layout.viewpaper_detail_item, null);
        pageItem.imgView = (ImageView) view.findViewById(R.id.viewpaper_detail_iv);
        pageItem.subject_title = (StrokeTextView) view.findViewById(R.id.subject_title_tv);
        pageItem.subject_discription = (TextView) view.findViewById(R.id.subject_discription_tv);
        pageItem.layout = (LinearLayout) view.findViewById(R.id.subject_title_layout);
        
        String url = urls.get(position).getImageID();
        // Runs for every page, before displayImage, so the loader is set up even on the first
        // page.
        BitmapUtil.initImageLoaderConfig(imageloader, cxt);
        imageloader.displayImage(url, pageItem.imgView, BitmapUtil.getImageLoaderOptions());
        
        /**
         * 0 商品 1 图文 5 图 其他 带副标题
         */
        switch (Integer.valueOf(item.getType())) {
        case Constant.THEME_COMMODITY:
            pageItem.layout.setVisibility(View.GONE);
            break;
        case Constant.IMAGE_TEXT_VIEW:
            if (pageItem.layout.isShown()) {
                pageItem.layout.setVisibility(View.VISIBLE);
            }
            pageItem.subject_title.setText(urls.get(position).getTitle());
            pageItem.subject_discription.setVisibility(View.GONE);
            
            break;
        case Constant.IMAGE_VIEW:
            if (pageItem.layout.isShown()) {
                pageItem.layout.setVisibility(View.VISIBLE);
            }
            pageItem.subject_title.setText(urls.get(position).getTitle());
            pageItem.subject_discription.setVisibility(View.GONE);
            
            break;
        
        default:
            pageItem.subject_discription.setVisibility(View.VISIBLE);
            if (pageItem.layout.isShown()) {
                pageItem.layout.setVisibility(View.VISIBLE);
            }
            pageItem.subject_title.setText(urls.get(position).getvTitle());
            pageItem.subject_discription.setText(urls.get(position).getTitle());
            break;
        }
        
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Runs on every click, before the type switch. All pages here report the same
                // index, because they share one item, and indexOf gives -1 if item is not in
                // items.
                itemClickListener.clickePostion(items.indexOf(item));
                
                /**
                 * 0 商品 1 图文 2 组套 3 活动 4 视频 5 链接
                 */
                
                switch (Integer.valueOf(item.getType())) {
                case Constant.THEME_COMMODITY:
                    if (intent == null) {
                        intent = new Intent(cxt, ItemDetailActivity.class);
                    }
                    // For example, an empty or null resID falls back to getpID.
                    intent.putExtra(
                            "pid",
                            (item.getResID() != null && !item.getResID().isEmpty()) ? item.getResID() : item.getpID());
                    intent.putExtra("name", item.getpName());
                    cxt.startActivity(intent);
                    break;
                case Constant.THEME_SINGLE:
                    Intent inte1 = new Intent(cxt, SecondListActivity.class);
                    inte1.putExtra("resId", item.getResID());
                    if (!item.isLocation()) {
                        inte1.putExtra("islocation", false);
                    } else {
                        inte1.putExtra("islocation", true);
                    }
                    // The title comes from the clicked page, while the description comes from the
                    // whole entry.
                    inte1.putExtra("title", urls.get(position).getTitle());
                    inte1.putExtra("desc", item.getDesc());
                    inte1.putExtra("notmore", false);
                    cxt.startActivity(inte1);
                    
                    break;
                case Constant.IMAGE_VIEW:
                    Intent intent2 = new Intent(cxt, WebActivity.class);
                    intent2.putExtra("url", urls.get(position).childURL);
                    intent2.putExtra("title", "详情");
                    cxt.startActivity(intent2);
                    break;
                default:
                    Intent inte = new Intent(cxt, SecondListActivity.class);
                    // Unlike type 1, this branch takes its id, title and description from the
                    // clicked image and not from the entry.
                    inte.putExtra("resId", urls.get(position).getChildID());
                    inte.putExtra("title", urls.get(position).getvTitle());
                    inte.putExtra("desc", urls.get(position).getImageDesc());
                    
                    cxt.startActivity(inte);
                    break;
                }
            }
        });
        // The returned view is the key object, which isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be removed directly.
        container.removeView((View) object);
    }
    
    /**
     * Holds the views of one page while instantiateItem fills them. A new one is made per page and
     * is never kept.
     */
    class PagerItem {
        ImageView      imgView;
        StrokeTextView subject_title;
        TextView       subject_discription;
        LinearLayout   layout;
    }
}
