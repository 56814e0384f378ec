/*
 * Holds one category recognition rule: a text key mapped to a category id and a category type. It
 * also carries an in-memory Category object, which the repository attaches after loading and which
 * the DAO neither reads nor writes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import ru.quabenix.financialarchitect.category.Category;

public class CategoryRule {
    private Long id;

    private String key;

    private long categoryId;

    private int categoryType;

    private Category category;

    public Category getCategory() {
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Keeps categoryId in step with the object: a null category sets categoryId to 0, so attaching
     * a category that was not found also clears the stored id.
     */
    public void setCategory(Category category) {
        this.category = category;
        this.categoryId = category == null ? 0 : category.getId();
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
