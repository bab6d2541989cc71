/*
 * Abstract RecyclerView scroll listener that adds nothing of its own.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollListener extends RecyclerView.OnScrollListener {
}
