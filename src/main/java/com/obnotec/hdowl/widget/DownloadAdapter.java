/*
 * List adapter that draws one row per FileInfo in the given list, with its name, a check mark in
 * edit mode, a download state and a thumbnail loaded through the shared Universal Image Loader. A
 * row's state comes from the file system: a file in the local folder counts as downloaded, one in
 * the cache folder as cached, and anything else as waiting or failed. Progress, speed and target
 * name are pushed in through setters for the one item being downloaded, and only the row whose
 * name equals targetName shows them. The adapter reads these values only when a row is next drawn.
 */
package com.obnotec.hdowl.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.meltelin.un.tool.util.AppState;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends BaseAdapter  {
    private LayoutInflater inflater;
    /**
     * Elements are cast to FileInfo in getView; a null list makes getCount return zero.
     */
    private List items;
    private Context context;
    private Resources resources;
    /**
     * Holder of the row being bound; reset at the start of each getView, so it only has meaning
     * during that call.
     */
    private ViewHolder viewHolder;
	/**
	 * Item of the row being bound, set from the list by position in each getView.
	 */
	private FileInfo currentItem;
	private boolean editMode = false;
	/**
	 * Matched against each row's name to pick the one row that shows progress, size and speed.
	 */
	private String targetName = "";
	/**
	 * Fraction done, read as 0 to 1: getView multiplies it by 100 for the progress bar and by the
	 * file size for bytes done, so 0.25 on a 4000-byte file gives 25 and 1000 bytes.
	 */
	private float percent;
	/**
	 * Passed to AppState.formatSize and shown as the speed text of the target row.
	 */
	private long speed;
	private ImageLoader imageLoader;
	/**
	 * Normal thumbnail options: default icon while loading, damaged-file icon for an empty uri or
	 * a failure, cached in memory and on disk, drawn with a zero corner radius.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.file_damaged_icon)
			.showImageOnFail(R.drawable.file_damaged_icon)
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(0)).build();
	/**
	 * Used for damaged items, so the damaged-file icon shows in the loading, empty and failed
	 * states alike.
	 */
	private DisplayImageOptions errorOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.file_damaged_icon)
			.showImageForEmptyUri(R.drawable.file_damaged_icon)
			.showImageOnFail(R.drawable.file_damaged_icon).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0)).build();
	boolean mBusy = false;

    public DownloadAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        // The loader is a process-wide singleton; threadPoolSize(1) makes it fetch one image at a
        // time.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(1)
				.build();
        imageLoader.init(configuration);
    }
    
	public String getTargetName() {
		return targetName;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setEditMode(boolean isChecked) {
        this.editMode = isChecked;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cleared first so no holder left over from an earlier row is bound by mistake.
        viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout params declared on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.download_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.download_icon);
            viewHolder.iconTag = (ImageView) convertView.findViewById(R.id.download_icon_tags);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.download_name);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.download_size);
            viewHolder.speedText = (TextView) convertView.findViewById(R.id.download_speed);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.download_state);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.download_check);
            viewHolder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.download_item_bg);
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
    	// Edit mode shows the check icon and a selector background on every row; otherwise the
    	// check is hidden and a plain background is used.
    	if(editMode){
    		viewHolder.checkIcon.setVisibility(View.VISIBLE);
    		viewHolder.itemBackground.
    			setBackground(context.getResources().getDrawable(R.drawable.file_item_bg_selector));
    	}else{
    		viewHolder.checkIcon.setVisibility(View.GONE);
    		viewHolder.itemBackground.
    			setBackground(context.getResources().getDrawable(R.drawable.file_item_bg));
    	}
        currentItem = (FileInfo) items.get(position);
        // isEditing marks the row as selected, choosing the checked or unchecked image.
        if(currentItem.isEditing()){
        	viewHolder.checkIcon.setBackground(resources.getDrawable(R.drawable.item_checked));
        }else{
        	viewHolder.checkIcon.setBackground(resources.getDrawable(R.drawable.item_check));
        }
		viewHolder.nameText.setText(currentItem.getName());
    	// Type 1 items show a tag overlay on the icon and take their thumbnail from getThumbLocal
    	// further down.
    	if(1 == currentItem.getType()){
    		viewHolder.iconTag.setVisibility(View.VISIBLE);
    	} else {
    		viewHolder.iconTag.setVisibility(View.GONE);
    	}
		// A file in localFilePath counts as downloaded even when a cached copy also exists.
		String localPath = AppState.localFilePath + File.separator + currentItem.getName();
		String cachePath = AppState.devFilePath + File.separator + currentItem.getName();
		// 0: not downloaded yet, 1: cached, 2: downloaded
		int fileState = 0;
		// Tested before the local path so a local file wins: when both exist the state ends as 2.
		if(new File(cachePath).exists()){
			fileState = 1;
		}
		if(new File(localPath).exists()){
			fileState = 2;
		}
		// In the waiting case this becomes getUrl(), which may be null or empty; the image
		// branches below treat both as nothing to load.
		String imageuri = "";
		// Downloaded and cached rows show only the state text and hide size, speed and progress.
		if(fileState == 2){
			imageuri = "file:///" + localPath;
			viewHolder.stateText.setText(context.getString(R.string.file_has_downloaded));
			viewHolder.stateText.setVisibility(View.VISIBLE);
			viewHolder.sizeText.setVisibility(View.GONE);
			viewHolder.speedText.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
		}else if(fileState == 1){
			imageuri = "file:///" + cachePath;
			viewHolder.stateText.setText(context.getString(R.string.file_has_cached));
			viewHolder.stateText.setVisibility(View.VISIBLE);
			viewHolder.sizeText.setVisibility(View.GONE);
			viewHolder.speedText.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
		}else if(fileState == 0){
			// Not on disk yet, so the thumbnail comes from the item's url.
			imageuri = currentItem.getUrl();
			String stateStr = resources.getString(R.string.download_waiting);
			// An item whose download failed and that has no local copy is labelled so.
			if(currentItem.isDownloadFailed()){
				stateStr = resources.getString(R.string.file_download_fail);
			}
			viewHolder.stateText.setText(stateStr);
			viewHolder.stateText.setVisibility(View.VISIBLE);
			viewHolder.sizeText.setVisibility(View.GONE);
			viewHolder.speedText.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			// Only the row being downloaded swaps its state text for the progress bar, byte counts
			// and speed: percent 0.4 on a 5000-byte file gives progress 40 and 2000 of 5000 bytes.
			if(currentItem.getName().equals(targetName)){
				viewHolder.stateText.setVisibility(View.GONE);
				// The cast truncates, so 0.999 gives 99, not 100.
				viewHolder.progressBar.setProgress((int)(percent * 100));
				String size = String.format(resources.getString(R.string.download_size), 
						AppState.formatSize((long)(percent * currentItem.getSize())), 
						AppState.formatSize(currentItem.getSize()));
				viewHolder.sizeText.setText(size);
				viewHolder.sizeText.setVisibility(View.VISIBLE);
				String speedStr = String.format(resources.getString(R.string.download_speed), AppState.formatSize(speed));
				viewHolder.speedText.setText(speedStr);
				viewHolder.speedText.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		// Damaged items use the damaged-file icon even while loading.
		if(imageuri != null && !"".equals(imageuri) && currentItem.getType() == 0){
			// Type 0 items show the file itself, from the local path, the cache path or the url.
			imageLoader.displayImage(imageuri, viewHolder.icon,
					currentItem.isDamaged() ? errorOption : options);
		}
		else if(imageuri != null && !"".equals(imageuri) && currentItem.getType() == 1){
			imageuri = "file:///" + currentItem.getThumbLocal();
			imageLoader.displayImage(imageuri, viewHolder.icon,
					currentItem.isDamaged() ? errorOption : options);
		}
		// Nothing to load: the empty-uri icon replaces a recycled row's thumbnail.
		else {
			// Also reached by types other than 0 and 1, whatever the uri.
			imageLoader.displayImage(null, viewHolder.icon, options);
		}
        return convertView;
    }
	
}
