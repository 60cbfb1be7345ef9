/*
 * Lets the user drill down a category tree one level per tap and save the final leaf choice.
 * selectedCategories holds the chosen IDs in order. Each tap adds one ID and goBackInCategories
 * removes the last one. Every change rebuilds the whole list from CategoryRepository through
 * refreshCategories. When the deepest choice has no subcategories, the submit button appears.
 * Submitting stores that last ID in ReportCache and finishes the host activity.
 */
package dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.choice.CategoryItemView;
import app.choice.ChosenCategoryItemView;
import app.common.ReportCache;
import app.model.Category;
import app.navigation.PageFragment;

import repository.CategoryRepository;

import java.util.ArrayList;
import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

public class CategoryFragment extends PageFragment {

    private LinearLayout categoryContainer;
    private TextView submitButton;
    /**
     * Path of chosen category IDs from top level down. When it is empty the top level is shown,
     * and its last entry is what submit stores.
     */
    private List<String> selectedCategories = new ArrayList<>();
    private View rootView;

    /**
     * Each button captures its own Category, so a tap adds that category's ID and redraws.
     */
    private void addCategoryButtons(List<Category> categoryList) {
        for (Category category : categoryList) {
            CategoryItemView item = new CategoryItemView(getContext());
            item.setText(category.getCategoryName());
            item.setChooseCategoryItemListener(() -> selectCategory(category));
            categoryContainer.addView(item);
        }
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_choose_category_list, container, false);
        submitButton = rootView.findViewById(R.id.textViewSubmit);
        categoryContainer = rootView.findViewById(R.id.linearLayoutTopContent);

        // Runs only after both views are found, because refreshCategories clears categoryContainer
        // and hides submitButton.
        refreshCategories();

        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void refreshCategories() {
        // The list is rebuilt from scratch each time, so no old buttons and no visible submit
        // button carry over to a new level.
        categoryContainer.removeAllViews();
        submitButton.setVisibility(View.GONE);

        if (selectedCategories.size() == 0) {
            addCategoryButtons(CategoryRepository.getInstance().getTopLevelCategories());
        } else {
            String lastCategoryId = null;

            // Each chosen ID shows as a non-clickable chosen item for every entry
            // getCategoriesById returns. The loop leaves lastCategoryId at the deepest choice.
            // Example: for the path [A, B], the entries for A and B are listed, followed by
            // buttons for B's subcategories.
            for (String selectedCategory : selectedCategories) {
                lastCategoryId = selectedCategory;

                List<Category> childCategories = CategoryRepository.getInstance().getCategoriesById(selectedCategory);
                for(Category category : childCategories) {
                    ChosenCategoryItemView item = new ChosenCategoryItemView(getContext());
                    item.setText(category.getCategoryName());
                    categoryContainer.addView(item);
                }
            }

            List<Category> finalCategories = CategoryRepository.getInstance().getSubCategories(lastCategoryId);
            // Null or empty children mark a leaf. Only then can the user submit, and no further
            // buttons are added.
            if (finalCategories == null || finalCategories.size() <= 0) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                addCategoryButtons(CategoryRepository.getInstance().getSubCategories(lastCategoryId));
            }
        }
    }

    private void selectCategory(Category category) {
        selectedCategories.add(category.getCategoryID());
        refreshCategories();
    }

    private void onSubmitClicked(View view) {
        // The submit button is visible only in the non-empty branch of refreshCategories, so the
        // list has at least one entry here.
        ReportCache.getInstance().setCurrentCategoryId(this.selectedCategories.get(this.selectedCategories.size() - 1));

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true after dropping the deepest choice and redrawing. Returns false and changes
     * nothing when already at the top level.
     */
    public boolean goBackInCategories() {
        if (selectedCategories.size() > 0) {
            selectedCategories.remove(selectedCategories.size() - 1);
            refreshCategories();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        return rootView;
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onPageClosed() {

    }

    @Override
    public void onSecondaryTabSelected() {

    }
}
