/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package nj;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.List;

public class SpConfig {
    public final int accountId;
    public final String propertyName;
    public final MessageLanguage messageLanguage;
    public final List<CampaignType> campaigns;
    public final long messageTimeout;

    public SpConfig(int accountId, String propertyName, MessageLanguage messageLanguage, List<CampaignType> campaigns, long messageTimeout) {
        this.accountId = accountId;
        this.propertyName = propertyName;
        this.messageLanguage = messageLanguage;
        this.campaigns = campaigns;
        this.messageTimeout = messageTimeout;
    }
}
