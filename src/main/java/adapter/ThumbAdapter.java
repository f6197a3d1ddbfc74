/*
 * Shows one tab's thumbnail drawables and marks some as locked. Each bind sets the image, works
 * out the lock mark from the tab type, the position and the premium flag, and attaches a click
 * handler. Taps report the position, drawable id and type to the listener whether or not the cell
 * is locked, so the listener decides what a locked pick does.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.carbon.CarbonApplication;
import com.ixlarel.carbon.R;

/**
 * The thumbnails of one background tab. Outside the "color" tab, positions after 4 carry a lock
 * mark unless the user is premium.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {

    public interface OnThumbPickListener {
        void onThumbPicked(int position, int resId, String type);
    }

    private final Context context;
    private final int[] thumbs;
    private final String type;
    /**
     * May be null; the adapter then treats the user as not premium.
     */
    private final CarbonApplication app;
    private OnThumbPickListener listener;

    public ThumbAdapter(Context context, int[] thumbs, String type, SharedPreferences prefs,
            CarbonApplication app) {
        this.context = context;
        this.thumbs = thumbs;
        this.type = type;
        this.app = app;
    }

    public void setOnThumbPickListener(OnThumbPickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.thumb.setImageResource(thumbs[position]);
        boolean premium = app != null && app.isPremium();
        // Positions 0 to 4 are always free. For example, position 5 is locked in any tab whose
        // type is not "color" unless app reports premium, while position 5 in "color" never is.
        boolean locked = !type.equals("color") && position > 4 && !premium;
        // Set on every bind in both directions, because a recycled holder may still show the mark
        // from another position.
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onThumbPicked(pos, thumbs[pos], type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView lock;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb_image);
            lock = itemView.findViewById(R.id.thumb_lock);
        }
    }
}
