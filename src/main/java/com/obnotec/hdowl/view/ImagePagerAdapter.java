/*
 * Supplies the file viewer's ViewPager pages, one per FileInfo in items. Each page is inflated
 * from item_pager_image, gets a tap listener and, for videos, a play-button listener. It is then
 * handed to the activity's imageLoader with an ImageLoadListener that receives the page's progress
 * bar and play icon. Each page view is also its own key object, and getItemPosition forces a full
 * rebuild after any change.
 */
package com.obnotec.hdowl.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.soft.design.photoview.PhotoView;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

import java.util.List;

class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

    private LayoutInflater inflater;
    final HDFileShowActivity activity;
    /**
     * Shared with VideoPlayClickListener, which reads the entry at the page's position when play
     * is tapped.
     */
    List items;
    Context context;

    ImagePagerAdapter(HDFileShowActivity activity_, List items, Context context) {
        activity = activity_;
        this.items = items;
        this.context = context;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    private View createItemView(ViewGroup container, final int position) {
        final FileInfo info = (FileInfo) items.get(position);
        final boolean isVideo = (info.getType() == 1);
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
        final ImageButton playIcon = (ImageButton)imageLayout.findViewById(R.id.video_play_icon);

        imageView.setOnPhotoTapListener(new PhotoTapListener(this));

        String imageUri = null;
        if (isVideo) {
            playIcon.setOnClickListener(new VideoPlayClickListener(this,position));
            imageUri = "file:///" + info.getThumbLocal();
        } else if(activity.mode == 0){
            imageUri = "file:///" + info.getLocation();
        }else{
        	switch(info.getState()){
    		case 1:
    			imageUri = "file:///"+ AppState.devFilePath + "/"+info.getName();
    			break;
    		case 2:
    			imageUri = "file:///"+ AppState.localFilePath + "/"+info.getName();
    			
    			break;
    		default:
    			imageUri = info.getUrl();
    			break;
    		}
        }

        ProgressBar loadingBar = (ProgressBar)imageLayout.findViewById(R.id.loading);
        activity.imageLoader.displayImage(imageUri, imageView, activity.displayOptions, new ImageLoadListener(this,loadingBar,playIcon,isVideo));

        return imageLayout;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        DebugLog.log(0,"HDFileShowActivity","instantiateItem(" + position + ")");

        View imageLayout = createItemView(view, position);
        // The returned view is itself the page key, matched in isViewFromObject and removed in
        // destroyItem.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt when the list changes.
        return POSITION_NONE;
    }


}
