/*
 * Immutable record of one analytics entry, holding an ID, its serialised form, a timestamp and an
 * offset, all set once by the constructor; toString renders every field in a single line.
 */
package analytics2;

public class ContainerAnalytics
{
  public final String analyticsId;
  public final String serialised;
  public final long   timestamp;
  public final long   offset;

  public ContainerAnalytics(String analyticsId, String serialised, long timestamp, long offset)
  {
    this.analyticsId = analyticsId;
    this.serialised = serialised;
    this.timestamp = timestamp;
    this.offset = offset;
  }

  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("ContainerAnalytics{");
    sb.append("analyticsId='").append(analyticsId).append('\'');
    sb.append(", serialised='").append(serialised).append('\'');
    sb.append(", timestamp=").append(timestamp);
    sb.append(", offset=").append(offset);
    sb.append('}');
    return sb.toString();
  }
}
