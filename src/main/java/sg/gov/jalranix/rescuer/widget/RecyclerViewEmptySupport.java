/*
 * Lists items and switches to a separate empty view whenever the adapter reports no items. An
 * observer registered on the current adapter recomputes visibility on each full data change.
 * setAdapter moves the observer from the old adapter to the new one and then runs it once.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    /**
     * Does nothing until both an adapter and an empty view exist, so calling setEmptyView after
     * setAdapter shows no change until the next onChanged. Item-range notifications do not reach
     * this method.
     */
    private AdapterDataObserver  dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }
        }


    };

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        dataObserver.onChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

}
