/*
 * Binds a list of FileInfo entries to rows that show a name, a formatted size, a video tag, a
 * check mark in edit mode, a state text and a thumbnail. The constructor builds two image option
 * sets and initialises the shared ImageLoader. getView then reuses or creates a row and its
 * holder. It picks a state text and a thumbnail URI from the item's state, and loads that URI with
 * the option set chosen by the damaged flag. Edit mode and the downloading name and progress are
 * adapter-wide values that getView reads on every bind, so the list must be redrawn after they
 * change.
 */
package com.obnotec.hdowl.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

import java.io.File;
import java.util.List;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {

	private static String TAG="FileListAdapter";
	
	private Context context;
	private LayoutInflater inflater;
	private List<FileInfo> files;
	/**
	 * Scratch field that each getView call overwrites, so it only holds meaning during a single
	 * bind.
	 */
	private FileInfo item;
	private FileItemHolder holder;
	private boolean editMode = false;
	//正在下载的文件名字，和进度
	private String downloadingName;
	/**
	 * Shown as downloadProgress * 100, so it is read as a fraction: 0.42 is shown as 42.
	 */
	private float downloadProgress;
	
	private ImageLoadingListener loadingListener;
	private DisplayImageOptions defaultOptions;
	private DisplayImageOptions errorOptions;
	private ImageLoader imageLoader;


	/**
	 * 文件列表适配器
	 * @param fragment Fragment，同时作为图片加载监听
	 * @param files 文件列表
	 */
	public FileListAdapter(Fragment fragment, List files) {
		this.files = files;
		this.context = fragment.getActivity();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.files = files;
		// The fragment must implement ImageLoadingListener, or this cast throws
		// ClassCastException.
		this.loadingListener = (ImageLoadingListener) fragment;
		//图片默认参数：RoundedBitmapDisplayer走角
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.file_damaged_icon)
				.showImageOnFail(R.drawable.file_damaged_icon).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		//加载失败和预加载默认图片的参数
		errorOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.file_damaged_icon)
				.showImageForEmptyUri(R.drawable.file_damaged_icon)
				.showImageOnFail(R.drawable.file_damaged_icon).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Every new adapter calls init on the process-wide ImageLoader singleton, with a pool of 4
		// threads.
		this.imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(4)
				.build();
		imageLoader.init(config);
	}
	
	/**
	 * 是否为编辑模式
	 * @param b
	 */
	public void setEditMode(boolean b) {
		this.editMode = b;
	}
	
	/**
	 * 是否为编辑模式
	 * @return
	 */
	public boolean getEditMode() {
		return editMode;
	}
	
	/**
	 * 获取列表大小
	 */
	@Override
	public int getCount() {
		return files.size();
	}

	/**
	 * 获取列表Item
	 * @param position
	 * @return
	 */
	@Override
	public Object getItem(int position) {
		return files.get(position - 1);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 填充布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every field that getView sets is reset on each bind, because a recycled row still
		// carries the previous item's values.
		holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.file_child_item, null);

			holder = new FileItemHolder();
			holder.background = (RelativeLayout) convertView.findViewById(R.id.file_child_bg);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_child_icon);
			holder.videoTag = (ImageView) convertView.findViewById(R.id.file_child_videotag);
			holder.name = (TextView) convertView.findViewById(R.id.file_child_name);
			holder.size = (TextView) convertView.findViewById(R.id.file_child_size);
			holder.progress = (TextView) convertView.findViewById(R.id.file_child_progress);
			holder.check = (ImageView) convertView.findViewById(R.id.file_child_check);
			convertView.setTag(holder);
		} else {
			holder = (FileItemHolder) convertView.getTag();
		}

		// The background drawable is fetched and set again on every bind instead of once per
		// inflated row.
		holder.background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.file_item_bg_selector));
		item = files.get(position);
		if (null != item) {
			holder.name.setText(item.getName());
			holder.size.setText(AppState.formatSize(item.getSize()));
			
			//类型0不显示视频标记
			holder.videoTag.setVisibility(View.VISIBLE);
			// Only type 0 hides the video tag; every other type shows it.
			if (item.getType() == 0)
				holder.videoTag.setVisibility(View.GONE);
			
			if (editMode) {
				holder.check.setBackgroundDrawable(context.getResources().getDrawable( R.drawable.item_check));
				if (item.isEditing()) 
					holder.check.setBackgroundDrawable(context.getResources().getDrawable( R.drawable.item_checked));
				else 
					holder.check.setBackgroundDrawable(context.getResources().getDrawable( R.drawable.item_check));
				
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}

			holder.progress.setText("");
			String imageURL ="";
			// Path of a downloaded copy under the local folder; state 2 loads from it.
			final String sdDir = AppState.localFilePath + File.separator + item.getName();
			final String cacheDir = AppState.devFilePath + File.separator + item.getName();
			// The state decides both the progress text and the image source: 0 uses the remote
			// URL, 1 the cached file and 2 the downloaded file.
			switch (item.getState()) {
				case 0: //未下载
					holder.progress.setText("");
					// A not-yet-downloaded row shows a percentage only when it is the file
					// currently being downloaded.
					if (item.getName().equals(downloadingName)) {
						String downlaoding = String.format(context.getResources().getString(R.string.file_downloading_in_progress),downloadProgress * 100);
						holder.progress.setText(downlaoding);
					}
					imageURL=item.getUrl();
					break;
				case 1: //已缓存
					holder.progress.setText(context.getString(R.string.file_has_cached));
					imageURL="file:///" + cacheDir;
					break;
				case 2: //已下载
					holder.progress.setText(context.getString(R.string.file_has_downloaded));
					imageURL="file:///" + sdDir;
					// A downloaded file that is being downloaded again shows live progress in
					// place of the "downloaded" text.
					if (item.getName().equals(downloadingName)) {
						String downlaoding = String.format(context.getResources().getString(R.string.file_downloading_in_progress),downloadProgress * 100);
						holder.progress.setText(downlaoding);
					}
					break;
				// Unknown states leave imageURL empty, so that row shows the empty-uri icon.
				default:
					DebugLog.log(2,TAG,"Unkonw state of file!!");
					break;
			}
			
			//图片显示
			if (null!=imageURL && !"".equals(imageURL) && item.getType() == 0){
				// Damaged items use errorOptions, which show the damaged icon even while loading.
				imageLoader.displayImage(imageURL, holder.icon, item.isDamaged()?errorOptions:defaultOptions, loadingListener);
			}
			
			//类型1显示本地缩略图
			else if (null!=imageURL && !"".equals(imageURL) && item.getType() == 1){
				// For type 1, the state-derived URL only decides whether anything loads; the image
				// itself is the item's local thumbnail.
				imageURL="file:///"+item.getThumbLocal();
				imageLoader.displayImage(imageURL, holder.icon, item.isDamaged()?errorOptions:defaultOptions, loadingListener);
			}
			// Nothing to load: the empty-uri icon replaces a recycled row's thumbnail.
			else {
				imageLoader.displayImage(null, holder.icon, defaultOptions);
			}
			
			// Logs the final URI, which for type 1 is the thumbnail path.
			DebugLog.log(0,TAG,"imageURL:"+imageURL);
		}
		return convertView;
	}

}
