/*
 * Pairs a received metadata string with the time the caller says it arrived.
 */
package app.streaming;

public class MetadataEntry {
        public String metadata=null;
        public long receiveTime=0;

        public MetadataEntry(String data, long receiveTime)
        {
            metadata = data;
            this.receiveTime = receiveTime;
        }
    }
