/*
 * Holds the affiliate ID, API key and homescreen-icon flag, read once from a properties file on
 * the system partition, with fallback values that callers supply. getInstance builds the single
 * instance on its first call, and the constructor loads the file. If the file cannot be read, the
 * loaded fields stay null. Each getter returns "" instead of null. The first time a getter finds
 * its loaded value empty, it copies the fallback in, and that value then stays.
 */
package app.data;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class AffiliateConfig {
    private static final String TAG = AffiliateConfig.class.getName();
    /**
     * Created on the first getInstance call and kept for the life of the process, so the file is
     * read only once.
     */
    private static AffiliateConfig instance;
    private String affiliateId;
    private String apiKey;
    private String createHomescreenIcon;
    private String fallbackAffiliateId;
    private String fallbackApiKey;
    private String fallbackCreateHomescreenIcon;

    private AffiliateConfig() {
        loadConfig();
    }

    public static AffiliateConfig getInstance() {
        if (instance == null) {
            instance = new AffiliateConfig();
        }
        return instance;
    }

    private void loadConfig() {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("/system/media/af.properties")) {
            properties.load(in);
            this.affiliateId = properties.getProperty("affiliateId");
            this.apiKey = properties.getProperty("apiKey");
            this.createHomescreenIcon = properties.getProperty("createHomescreenIcon");
            Log.i(TAG, "Affiliate Id => " + this.affiliateId);
            // Only whether a key is present is logged, never its value.
            Log.i(TAG, "Api Key => " + (TextUtils.isEmpty(this.apiKey) ? "<not set>" : "<set>"));
            Log.i(TAG, "createHomescreenIcon => " + this.createHomescreenIcon);
        } catch (IOException e) {
            Log.e(TAG, "Error to retrive configurations from the storage=> " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Values from the properties file take precedence; the fallback is used only when they are empty.
    public String getAffiliateId() {
        // Because the fallback is written into affiliateId, a later setFallbackAffiliateId has no
        // effect once a non-empty fallback has been copied in.
        if (TextUtils.isEmpty(this.affiliateId) && !TextUtils.isEmpty(this.fallbackAffiliateId)) {
            this.affiliateId = this.fallbackAffiliateId;
        }
        if (TextUtils.isEmpty(this.affiliateId)) {
            return "";
        }
        return this.affiliateId;
    }

    public String getApiKey() {
        if (TextUtils.isEmpty(this.apiKey) && !TextUtils.isEmpty(this.fallbackApiKey)) {
            this.apiKey = this.fallbackApiKey;
        }
        if (TextUtils.isEmpty(this.apiKey)) {
            return "";
        }
        return this.apiKey;
    }

    public String getCreateHomescreenIcon() {
        if (TextUtils.isEmpty(this.createHomescreenIcon) && !TextUtils.isEmpty(this.fallbackCreateHomescreenIcon)) {
            this.createHomescreenIcon = this.fallbackCreateHomescreenIcon;
        }
        if (TextUtils.isEmpty(this.createHomescreenIcon)) {
            return "";
        }
        return this.createHomescreenIcon;
    }

    public void setFallbackAffiliateId(String affiliateId) {
        this.fallbackAffiliateId = affiliateId;
    }

    public void setFallbackApiKey(String apikey) {
        this.fallbackApiKey = apikey;
    }
}
