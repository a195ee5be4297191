/*
 * Creates one ImageRequestTask per bind, runs it on the shared background executor and returns it
 * so the caller can cancel it. The binder's context, placeholder and handler are passed on to
 * every task it starts.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.drawable.FilteredBitmapDrawable;

import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Loads large album covers into image views on the background executor; callers show cached
 * covers themselves and call bind only on a miss.
 */
public final class ImageBinder {

	public final Context context;
	public final FilteredBitmapDrawable placeholder;
	public final Handler handler;

	public ImageBinder(Context context, FilteredBitmapDrawable placeholder) {
		this.context = context;
		this.placeholder = placeholder;
		// The handler is bound to the main looper whatever thread builds the binder.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts loading the cover of albumId into imageView; placeholderView, when given, is tinted
	 * with the cover colour. The returned task can be cancelled when the view is recycled.
	 */
	public ImageRequestTask bind(ImageView imageView, long albumId, View placeholderView, boolean fadeIn) {
		// ImageFadeInTask only animates the alpha up to 1.
		if (fadeIn) {
			// Alpha is zeroed before the task is queued, so the view is hidden from the start;
			// without fadeIn the current alpha is left as it is.
			imageView.setAlpha(0f);
		}
		ImageRequestTask task = new ImageRequestTask(this, imageView, albumId, placeholderView, fadeIn);
		BPUtils.backgroundExecutor.execute(task);
		return task;
	}
}
