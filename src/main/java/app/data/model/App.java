/*
 * Holds one app entry that Gson parses from the apps array of an AppResponse, with each field
 * bound to its JSON key by @SerializedName. Most String getters replace null with an empty string
 * so callers need no null checks. getRating instead falls back to "0.0", and getNumberOfRatings,
 * getClientList, getImpressions and getWeightFactor return the raw value, which may be null. Only
 * some fields have setters.
 */
package app.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Json Class models of the app.
 */
public class App
{
    @SerializedName("clickURL")
    @Expose
    private String clickUrl;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("categories")
    @Expose
    private String categories;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("productThumbnailURL")
    @Expose
    private String productThumbnailUrl;
    @SerializedName("downloads")
    @Expose
    private String downloads;
    @SerializedName("impressionTrackingURL")
    @Expose
    private String impressionTrackingUrl;
    @SerializedName("numberOfRatings")
    @Expose
    private String numberOfRatings;
    /**
     * This field is an Integer, so a non-numeric clientList value in the JSON makes Gson fail the
     * whole parse, not just this field.
     */
    @SerializedName("clientList")
    @Expose
    private Integer clientList;
    /**
     * clicks is a String, unlike impressions and installs, so Gson also accepts a numeric JSON
     * value here and keeps it as text; revenue works the same way.
     */
    @SerializedName("clicks")
    @Expose
    private String clicks;
    @SerializedName("eCPM")
    @Expose
    private String ecpm;
    @SerializedName("impressioncap")
    @Expose
    private String impressionCap;
    @SerializedName("impressions")
    @Expose
    private Integer impressions;
    @SerializedName("installcap")
    @Expose
    private String installCap;
    @SerializedName("installs")
    @Expose
    private Integer installs;
    @SerializedName("isenabled")
    @Expose
    private String isEnabled;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("providerappid")
    @Expose
    private String providerAppId;
    @SerializedName("providerid")
    @Expose
    private String providerId;
    @SerializedName("revenue")
    @Expose
    private String revenue;
    /**
     * Declared as a Float, so a fractional weightFactor such as 1.5 keeps its fraction.
     */
    @SerializedName("weightFactor")
    @Expose
    private Float weightFactor;
    @SerializedName("minOSVersion")
    @Expose
    private String minOsVersion;
    @SerializedName("rolePlaying")
    @Expose
    private String rolePlaying;
    @SerializedName("categoryTag")
    @Expose
    private String categoryTag;

    public String getClickUrl()
    {
        // Null becomes "", so an app without a clickURL gives an empty link that callers can test
        // with isEmpty.
        return this.clickUrl == null ? "" : this.clickUrl;
    }

    public void setClickUrl(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    public String getTitle()
    {
        return this.title == null ? "" : this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAppId()
    {
        return this.appId == null ? "" : this.appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getDescription()
    {
        return this.description == null ? "" : this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * There is no setter for this field, so its value only comes from parsed JSON or stays empty.
     */
    public String getCategories()
    {
        return this.categories == null ? "" : this.categories;
    }

    public String getRating()
    {
        // A missing rating reads as "0.0" rather than an empty string, so the result can be parsed
        // as a number without throwing.
        return this.rating == null ? "0.0" : this.rating;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public String getProductThumbnailUrl()
    {
        return this.productThumbnailUrl == null ? "" : this.productThumbnailUrl;
    }

    public void setProductThumbnailUrl(String productThumbnailUrl)
    {
        this.productThumbnailUrl = productThumbnailUrl;
    }

    public String getDownloads()
    {
        return this.downloads == null ? "" : this.downloads;
    }

    public void setDownloads(String downloads)
    {
        this.downloads = downloads;
    }

    public String getImpressionTrackingUrl()
    {
        return this.impressionTrackingUrl == null ? "" : this.impressionTrackingUrl;
    }

    public void setImpressionTrackingUrl(String impressionTrackingUrl)
    {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    public String getNumberOfRatings()
    {
        return this.numberOfRatings;
    }

    public void setNumberOfRatings(String numberOfRatings)
    {
        this.numberOfRatings = numberOfRatings;
    }

    public Integer getClientList()
    {
        return this.clientList;
    }

    public String getClicks()
    {
        return this.clicks == null ? "" : this.clicks;
    }

    public String getEcpm()
    {
        return this.ecpm == null ? "" : this.ecpm;
    }

    public String getImpressionCap()
    {
        return this.impressionCap == null ? "" : this.impressionCap;
    }

    /**
     * Null when the impressions key was absent; the Integer type also makes a non-numeric value
     * fail the parse.
     */
    public Integer getImpressions()
    {
        return this.impressions;
    }

    public String getInstallCap()
    {
        return this.installCap == null ? "" : this.installCap;
    }

    /**
     * For example, installs 250 is returned as "250". The setter takes an Integer while this
     * getter hands back text.
     */
    public String getInstalls()
    {
        // Stored and read back as an integer, shown as text; null when the key was absent.
        return this.installs == null ? null : String.valueOf(this.installs);
    }

    public void setInstalls(Integer installs) {
        this.installs = installs;
    }

    public String getIsEnabled()
    {
        return this.isEnabled == null ? "" : this.isEnabled;
    }

    public String getPrice()
    {
        return this.price == null ? "" : this.price;
    }

    public String getProviderAppId()
    {
        return this.providerAppId == null ? "" : this.providerAppId;
    }

    public String getProviderId()
    {
        return this.providerId == null ? "" : this.providerId;
    }

    public String getRevenue()
    {
        return this.revenue == null ? "" : this.revenue;
    }

    /**
     * Null when the weightFactor key was absent, so unboxing the result to a float would throw a
     * NullPointerException.
     */
    public Float getWeightFactor()
    {
        return this.weightFactor;
    }

    public String getMinOsVersion()
    {
        return this.minOsVersion == null ? "" : this.minOsVersion;
    }

    public String getRolePlaying()
    {
        return this.rolePlaying == null ? "" : this.rolePlaying;
    }

    public void setRolePlaying(String rolePlaying){
        this.rolePlaying = rolePlaying;
    }
        
    public String getCategoryTag()
    {
        return this.categoryTag == null ? "" : this.categoryTag;
    }

    public void setCategoryTag(String categoryTag){
        this.categoryTag = categoryTag;
    }
}
