/*
 * Top-level Gson model for the apps response, holding a status code, its description and the list
 * of App entries.
 */
package app.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * class that stores information of the request and the apps.
 */
public class AppResponse
{
    @SerializedName("statusCode")
    @Expose
    private String statusCode;
    @SerializedName("statusDescription")
    @Expose
    private String statusDescription;
    /**
     * The list starts empty, so an absent apps key leaves an empty list. getApps returns this same
     * list, not a copy.
     */
    @SerializedName("apps")
    @Expose
    private List<App> apps = new ArrayList<App>();

    public String getStatusCode()
    {
        return this.statusCode;
    }
    
    public String getStatusDescription()
    {
        return this.statusDescription;
    }

    public List<App> getApps()
    {
        return this.apps;
    }
}
