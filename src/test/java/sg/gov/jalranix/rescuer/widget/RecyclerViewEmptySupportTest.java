/*
 * Checks how RecyclerViewEmptySupport switches its empty view when adapters are set. An empty
 * adapter should show the empty view. Replacing it with a non-empty adapter, even one set twice,
 * should hide that view, show the list and leave the old adapter with no observers.
 */
package sg.gov.jalranix.rescuer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewEmptySupportTest {

    /**
     * A fixed-count adapter with blank item views; only getItemCount matters to the empty check.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> adapter(int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    @Test
    public void aNewOrRepeatedAdapterTakesOverTheEmptyCheck() {
        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(RuntimeEnvironment.getApplication(), null);
        View empty = new View(RuntimeEnvironment.getApplication());
        list.setEmptyView(empty);
        RecyclerView.Adapter<RecyclerView.ViewHolder> none = adapter(0);
        list.setAdapter(none);
        assertEquals(View.VISIBLE, empty.getVisibility());

        RecyclerView.Adapter<RecyclerView.ViewHolder> some = adapter(2);
        list.setAdapter(some);
        // The repeat checks that setting the same adapter again leaves the outcome unchanged.
        list.setAdapter(some);
        // No observers left on the first adapter means the list stopped watching it when it was
        // replaced.
        assertFalse(none.hasObservers());
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
