/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package nj;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.ArrayList;
import java.util.List;

public class ConsentLibBuilder {
    private int accountId;
    private String propertyName;
    private MessageLanguage messageLanguage = MessageLanguage.ENGLISH;
    private final List<CampaignType> campaigns = new ArrayList<>();
    private long messageTimeout = 5000L;

    public ConsentLibBuilder addAccountId(int accountId) { this.accountId = accountId; return this; }

    public ConsentLibBuilder addPropertyName(String propertyName) { this.propertyName = propertyName; return this; }

    public ConsentLibBuilder addMessageLanguage(MessageLanguage language) { this.messageLanguage = language; return this; }

    public ConsentLibBuilder addCampaign(CampaignType campaign) { campaigns.add(campaign); return this; }

    public ConsentLibBuilder addMessageTimeout(long timeout) { this.messageTimeout = timeout; return this; }

    public SpConfig build() {
        return new SpConfig(accountId, propertyName, messageLanguage, campaigns, messageTimeout);
    }
}
