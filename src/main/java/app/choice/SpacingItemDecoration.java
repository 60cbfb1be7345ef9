/*
 * Adds a fixed bottom gap, in pixels, below RecyclerView items so rows are spaced apart with no
 * trailing gap after the final row.
 */
package app.choice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpacing;

    public SpacingItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item except the last one gets the bottom spacing
        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            // With five items, positions 0 to 3 get this offset and position 4 gets none.
            outRect.bottom = bottomSpacing;
        }
    }
}
