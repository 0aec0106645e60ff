/*
 * Checks AffiliateConfig when its properties file is absent: values start empty, and a fallback
 * setter fills a value only while it is still empty.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AffiliateConfigTest {

    @Test
    public void withoutThePropertiesFileTheFirstFallbackIsKeptAndBlankIsEmpty() throws Exception {
        // A fresh instance built through the private constructor keeps the shared singleton out of
        // the test.
        Constructor<AffiliateConfig> constructor = AffiliateConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AffiliateConfig config = constructor.newInstance();

        assertEquals("", config.getApiKey());
        assertEquals("", config.getCreateHomescreenIcon());
        config.setFallbackApiKey("first");
        config.setFallbackAffiliateId("affiliate");
        assertEquals("first", config.getApiKey());
        assertEquals("affiliate", config.getAffiliateId());
        // A second fallback is ignored once the first one has filled the key.
        config.setFallbackApiKey("second");
        assertEquals("first", config.getApiKey());
    }
}
