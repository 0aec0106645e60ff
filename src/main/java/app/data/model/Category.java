/*
 * Holds a category id and description, filled either by Gson from the keys id and description or
 * by CategoryManager through the setters.
 */
package app.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Convert Category Json to a category Object.
 */
public class Category
{
    @SerializedName("id")
    @Expose
    private String categoryId;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The no-argument constructor lets loadCategories build empty instances before setting their
     * fields.
     */
    public Category(){}

    public String getCategoryId()
    {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
