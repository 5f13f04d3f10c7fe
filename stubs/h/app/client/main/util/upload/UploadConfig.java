// Stand-in for the file upload SDK (outside service): its parameter key filter.
package h.app.client.main.util.upload;

import java.util.Map;

/* Stand-in for the file upload service SDK's settings (outside service, not rebuilt); only what the app calls. */
public class UploadConfig {
    /** Says which request keys are left out of the signed parameters and which are added. */
    public interface KeyFilter {
        boolean isExcluded(String key);

        Map<String, String> getExtraParams();
    }
}
