/*
 * Shows a fixed array of drawable ids as sticker thumbnails in a RecyclerView and reports taps.
 * Each bind sets the cell's image from the array and attaches a click handler. That handler reads
 * the holder's position at click time, so the listener gets the current position and the drawable
 * id stored there. The listener can be set or replaced at any time.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.carbon.R;

/**
 * Thumbnails of one sticker tab; a tap passes the position and drawable id to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    public interface OnStickerClickListener {
        void onStickerClick(int position, int drawableResId);
    }

    private final Context context;
    private final int[] stickers;
    /**
     * Null until set; taps made before then are ignored.
     */
    private OnStickerClickListener listener;

    public StickerAdapter(Context context, int[] stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.image.setImageResource(stickers[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION while the holder is being removed or not yet laid out, and such taps
                // are dropped.
                int pos = holder.getBindingAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onStickerClick(pos, stickers[pos]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_thumb);
        }
    }
}
