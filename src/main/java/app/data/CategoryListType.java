package app.data;

import app.data.model.Category;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type class used for Json to a collection of Categories.
 */
final class CategoryListType extends TypeToken<ArrayList<Category>>
{

}
