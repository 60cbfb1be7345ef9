/*
 * Turns a list of case records into rows showing the creation date, a type icon and title, the
 * address and the road name. The list is held by reference and swapped by setCases; a row click
 * passes its position and record to a CaseItemListener, which the owning screen implements.
 */
package sg.gov.jalranix.RescuerApp.Cases.CaseHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

import app.common.DateFormats;

import app.model.CaseRecord;

import types.CaseTypes;

public class CaseHistoryAdapter extends RecyclerView.Adapter<CaseHistoryAdapter.CaseViewHolder> {
    private CaseItemListener listener;
    private List<CaseRecord> cases;

    public class CaseViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView dateText;
        private ImageView typeIcon;
        private TextView typeText;
        private TextView addressText;
        private TextView roadText;

        CaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.caseItemView);
            this.dateText = itemView.findViewById(R.id.caseDateText);
            this.typeIcon = itemView.findViewById(R.id.caseTypeIcon);
            this.typeText = itemView.findViewById(R.id.caseTypeTitle);
            this.addressText = itemView.findViewById(R.id.caseAddressText);
            this.roadText = itemView.findViewById(R.id.caseRoadNameText);
        }
    }

    /**
     * Keeps the caller's list itself, so in-place changes the caller makes to it are what the
     * adapter shows after the next notify.
     */
    CaseHistoryAdapter(List<CaseRecord> caseRecords, CaseItemListener listener) {
        this.cases = caseRecords;
        this.listener = listener;
    }

    /**
     * Looks the record up at click time, using the position captured when the row was bound.
     */
    private void onCaseClicked(int position, View view) {
        listener.onItemClick(position, cases.get(position));
    }

    @Override
    public int getItemCount() {

        return cases.size();
    }

    // Bind data for a specified position
    @Override
    public void onBindViewHolder(CaseViewHolder holder, int position) {
        CaseRecord caseRecord = cases.get(position);

        // Date
        holder.dateText.setText(DateFormats.displayDateFormat.format(caseRecord.getCreatedOn()));

        // Image Icon and Title
        if (caseRecord.getCaseTypeID() == CaseTypes.CaseType.CARDIAC.getValue()) {
            holder.typeIcon.setImageResource(R.drawable.icon_cardiac_arrest_mini);
            holder.typeText.setText(R.string.caseTypeCardiac);
        } else {

            holder.typeIcon.setImageResource(R.drawable.icon_fire);
            if (caseRecord.getActionTypeID() == CaseTypes.ActionType.FIRE_ACTIVE.getValue())
                holder.typeText.setText(R.string.caseTypeFireActive);
            else
                holder.typeText.setText(R.string.caseTypeBystander);
        }

        // Address and RoadName
        holder.addressText.setText(caseRecord.getAddress());
        holder.roadText.setText(caseRecord.getRoadName());

        // Click Action
        holder.itemView.setOnClickListener((view)-> onCaseClicked(position, view));
    }


    @Override
    public CaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View caseHistoryItemView = inflater.inflate(R.layout.case_history_list_item, parent, false);

        // Return a new holder instance
        return new CaseViewHolder(caseHistoryItemView);
    }

    public interface CaseItemListener {
        void onItemClick(int position, CaseRecord caseRecord);
    }

    /**
     * Replaces the list and redraws every row; there is no per-item diff, so any change costs a
     * full rebind.
     */
    void setCases(List<CaseRecord> caseList) {
        this.cases = caseList;
        notifyDataSetChanged();
    }
}
