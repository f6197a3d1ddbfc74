/*
 * Lists saved images by Uri and decodes each one into a thumbnail when its cell is bound. Taps on
 * a cell and on its options control go to a single listener as the holder's current position. The
 * listener then decides what the position means.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.carbon.R;

import java.util.List;

import app.media.ImageCaptureHelper;
import app.styles.CrashReporter;

/**
 * Grid of the saved images: each cell is a square thumbnail with an options control.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Each thumbnail is decoded to fit inside a 300 by 300 pixel box, keeping its aspect ratio, so
     * a 4000x3000 photo shows as 300x225.
     */
    private static final int THUMB_SIZE = 300;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemOptions(int position);
    }

    private final Context context;
    /**
     * Held by reference, not copied, so whoever changes the list must notify the adapter.
     */
    private final List<Uri> images;
    private OnItemClickListener listener;

    public HistoryAdapter(Context context, List<Uri> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri uri = images.get(position);
        // Decodes on every bind. On failure loadBitmap reports to a new CrashReporter and returns
        // null, which clears the image the recycled cell showed before.
        holder.thumb.setImageBitmap(ImageCaptureHelper.loadBitmap(context, uri, THUMB_SIZE, THUMB_SIZE, new CrashReporter()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.history_thumb);
            // The position is read at click time, so it stays right after items are removed.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(getBindingAdapterPosition());
            });
            itemView.findViewById(R.id.history_options).setOnClickListener(v -> {
                if (listener != null) listener.onItemOptions(getBindingAdapterPosition());
            });
        }
    }
}
