/*
 * Reads the feedback category tree from its table: roots first, then children by parent id, or a
 * single node by id. Saves replace matching rows in one transaction.
 */
package repository;

import java.util.List;

import app.model.Category;
import session.DaoMaster;
import sg.gov.jalranix.rescuer.database.FeedbackCategoryDao;

/** The stored feedback categories, over FeedbackCategoryDao: a tree linked by ParentID. */
public class CategoryRepository {
    private final FeedbackCategoryDao dao;

    private CategoryRepository(FeedbackCategoryDao dao) {
        this.dao = dao;
    }

    /** Over the session that RescuerApplication opened. */
    public static CategoryRepository getInstance() {
        return new CategoryRepository(DaoMaster.getSession().getFeedbackCategoryDao());
    }

    /** Adds new categories and replaces stored ones with the same CATEGORY_ID. */
    public void saveAll(List<Category> categories) {
        dao.insertOrReplaceInTx(categories);
    }

    /** Categories without a parent. */
    public List<Category> getTopLevelCategories() {
        return dao.queryBuilder()
                .whereOr(FeedbackCategoryDao.Properties.ParentID.isNull(), FeedbackCategoryDao.Properties.ParentID.eq(""))
                .list();
    }

    /** The category with this id (empty when none). */
    public List<Category> getCategoriesById(String categoryId) {
        // Returns a list, normally of zero or one item, so callers must check it for emptiness
        // rather than for null.
        return dao.queryBuilder().where(FeedbackCategoryDao.Properties.CategoryID.eq(categoryId)).list();
    }

    /** The children of this category. */
    public List<Category> getSubCategories(String parentId) {
        // Passing an empty string here returns roots stored with an empty ParentID, but not roots
        // stored with null.
        return dao.queryBuilder().where(FeedbackCategoryDao.Properties.ParentID.eq(parentId)).list();
    }
}
