/*
 * Lazily builds a single Amazon SQS client from the analytics keys held by PinningConfigManager
 * and reuses it until clearClients discards it.
 */
package analytics;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sqs.AmazonSQSClient;

import advert.PinningConfigManager;

public class SqsClientManager {
	public AmazonSQSClient sqsClient = null;
	
	/**
	 * The next sqs() call then builds a fresh client, rereading the keys.
	 */
	public void clearClients() {
		sqsClient = null;
	}
	
	public AmazonSQSClient sqs() {
		validateCredentials();
		return sqsClient;
	}
	
	public void validateCredentials() {
		if( sqsClient == null )
		{
			// The socket timeout is in milliseconds, so 70*1000 gives 70 seconds.
			ClientConfiguration clientConfig = new ClientConfiguration().withSocketTimeout(70*1000);
			PinningConfigManager mgr = PinningConfigManager.getInstance();
			BasicAWSCredentials basicAWSCredentials = new BasicAWSCredentials(mgr.getAimAnalyticsAccessKey(), mgr.getAimAnalyticsSecretKey());
			sqsClient = new AmazonSQSClient(basicAWSCredentials, clientConfig);
			
			// use the region-specific service endpoint
		    sqsClient.setEndpoint("sqs.eu-west-1.amazonaws.com");	
		}
	}
}
