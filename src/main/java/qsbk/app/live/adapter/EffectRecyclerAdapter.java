/*
 * An effect picker: each row shows an effect image, or a delete icon when the image is empty, plus
 * a description and either a download icon or a progress bar. Tapping a row that is not selected
 * first checks, for effects whose type is not 0, that the file exists and matches its md5. If not,
 * the stale file is deleted and a download starts, with the progress bar tagged by bundle name.
 * Otherwise the row becomes selected and its path, or "none" for type 0, goes to the listener. The
 * progress bar tag links click handling and binding across recycled rows.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import qsbk.app.core.util.DownloadHelper;
import qsbk.app.core.util.DownloadTask;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.live.R;
import qsbk.app.live.render.effect.EffectItem;

public class EffectRecyclerAdapter extends RecyclerView.Adapter<EffectRecyclerAdapter.RecyclerHolder> {
	private List<EffectItem> mItems;
	private Context mContext;
	/**
	 * Starts at 0, so the first row is shown as selected and tapping it does nothing until another
	 * row is chosen.
	 */
	private int mSelectedPosition;
	/**
	 * May be null, in which case a selection only updates the highlight.
	 */
	private OnEffectActivatedListener mListener;
	/**
	 * A new DownloadHelper with its own listener is created on each download click.
	 */
	private DownloadHelper mDownloader = new DownloadHelper();

	public interface OnEffectActivatedListener{
		void onEffectActivated(String value);
	}
	public EffectRecyclerAdapter(Context context,
								 List<EffectItem> items,
								 OnEffectActivatedListener listener) {
		mContext = context;
		mItems = items;
		mListener = listener;
	}

	@Override
	public int getItemCount() {
		// Needs a non-null list.
		return mItems.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerHolder holder, final int position) {
		final EffectItem item = mItems.get(position);
		// An item with an empty image gets the ic_delete_all drawable instead.
		if (!TextUtils.isEmpty(item.img())) {
			holder.effectImg.setImageURI(item.img());
		} else {
			holder.effectImg.setActualImageResource(R.drawable.ic_delete_all);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				a_2.onClick(v);
				VdsAgent.onClick(this, v);
				// 1.check equals
				if (mSelectedPosition == position) {
					return;
				}
				EffectItem effectItem = mItems.get(position);

				// check exist
				if (effectItem.effectType() != 0) {
					// The md5 is recomputed from the file on every tap, so a file that exists but
					// has a different hash is treated as missing.
					if (!FileUtils.isFileExist(effectItem.path()) ||
							!TextUtils.equals(effectItem.md5(), EncryptUtils.getMd5ByFile(new File(effectItem.path()), true))) {
						// not exist; download now
						FileUtils.deleteFileIfExist(effectItem.path());
						holder.progressBar.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
						// The tag marks this holder as downloading this bundle, so
						// onBindViewHolder keeps the progress bar visible when it rebinds the row.
						holder.progressBar.setTag(effectItem.bundleName());
						holder.downloadImg.setVisibility(View.GONE);
						// request download task
						mDownloader = new DownloadHelper();
						mDownloader.setDownLoadListener(new DownloadHelper.DownloadListener() {
							@Override
							public void onDownLoadError(Object o, Throwable throwable) {
								// On error the progress bar is hidden, the tag cleared and the
								// download icon restored so the user can retry.
								holder.progressBar.setVisibility(View.GONE);
								VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
								holder.progressBar.setTag(null);
								holder.downloadImg.setVisibility(View.VISIBLE);
							}

							@Override
							public void onDownLoadSuccess(Object o) {
								// Rebinding the row finds the file present, so both the progress
								// bar and the download icon are hidden. The effect is not selected
								// until it is tapped again.
								notifyItemChanged(position);
							}

							@Override
							public void onDownloadProgress(Object o, int i) {
							}

							@Override
							public void onDownloadStart(Object o) {
							}
						});
						mDownloader.download(new DownloadTask(effectItem.bundleName(),
								effectItem.description(), effectItem.path()));
						// Returns so that a tap which starts a download does not also select the
						// effect.
						return;
					}
				}

				// want to select
				mSelectedPosition = position;
				// Clears any progress state left on this holder before the whole list is redrawn.
				holder.progressBar.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
				holder.progressBar.setTag(null);

				// Type 0 reports the fixed value "none"; any other type reports its file path.
				String path = item.effectType() == 0 ? "none" : effectItem.path();
				// Redraws every row so the highlight moves from the old position to the new one.
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.onEffectActivated(path);
				}
			}
		});

		holder.llEffect.setSelected(mSelectedPosition == position);

		boolean isFileExist = FileUtils.isFileExist(item.path());
		// Compares the bundle name with the holder's progress bar tag; the tag belongs to the
		// holder, not the item, so a recycled holder only counts as tagged for the same bundle.
		boolean isTagged = item.bundleName() != null && item.bundleName().equals(holder.progressBar.getTag());
		// The download icon shows only when the file is missing, no download of this effect is
		// tagged, and the effect is not type 0. The progress bar shows when the file is missing and
		// a download of this effect is tagged.
		holder.downloadImg.setVisibility((!isFileExist&&!isTagged&&item.effectType()!=0)?View.VISIBLE:View.GONE);
		int progressVisibility = (!isFileExist&&isTagged&&item.effectType()!=0)?View.VISIBLE:View.GONE;
		holder.progressBar.setVisibility(progressVisibility);
		VdsAgent.onSetViewVisibility(holder.progressBar, progressVisibility);
		holder.tvEffect.setText(item.description());
	}

	@Override
	public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).
				inflate(R.layout.layout_effect_recycler, parent, false);
		RecyclerHolder viewHolder = new RecyclerHolder(view);
		return viewHolder;
	}

	public static class RecyclerHolder extends RecyclerView.ViewHolder{
		public SimpleDraweeView effectImg;
		public LinearLayout llEffect;
		public ImageView downloadImg;
		public ProgressBar progressBar;
		public TextView tvEffect;
		public RecyclerHolder(View view){
			super(view);
			effectImg = (SimpleDraweeView) view.findViewById(R.id.effect_recycler_img);
			llEffect = (LinearLayout) view.findViewById(R.id.ll_effect);
			downloadImg = (ImageView) view.findViewById(R.id.ic_download);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			tvEffect = (TextView) view.findViewById(R.id.tv_effect);
		}
	}
}
