/*
 * Base RecyclerView adapter for ItemHolder rows. Subclasses implement the one-argument
 * onCreateViewHolder, and the viewType is discarded, so every row gets the same kind of holder.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter with a single view type: creation hands on to onCreateViewHolder(ViewGroup).
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

    public abstract ItemHolder onCreateViewHolder(ViewGroup viewGroup);

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateViewHolder(viewGroup);
    }
}
