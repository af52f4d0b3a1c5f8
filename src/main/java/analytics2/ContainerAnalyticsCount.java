/*
 * Per-day tally of analytics events. The day of the year is fixed at construction, while each
 * counter starts at zero and is a public mutable int that any holder can change directly; toString
 * prints every field.
 */
package analytics2;

public class ContainerAnalyticsCount
{
  public final int dayOfTheYear;
  /**
   * These are plain ints with no synchronization, so concurrent increments need outside locking.
   */
  public int       configCount;
  public int       poiCount;
  public int       authFailCount;
  public int       decimationCount;
  /**
   * The three scheduleFailed variants below are separate counters; scheduleFailed is not computed
   * from them here.
   */
  public int       scheduleFailed;
  public int       connectivityScheduleFailed;
  public int       activityScheduleFailed;
  public int       deviceScheduleFailed;
  public int       locationCount;
  public int       activityCount;
  public int       geofenceCount;
  public int       profileCount;

  public ContainerAnalyticsCount(int dayOfTheYear)
  {
    this.dayOfTheYear = dayOfTheYear;
  }

  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("ContainerAnalyticsCount{");
    sb.append("dayOfTheYear=").append(dayOfTheYear);
    sb.append(", configCount=").append(configCount);
    sb.append(", poiCount=").append(poiCount);
    sb.append(", authFailCount=").append(authFailCount);
    sb.append(", decimationCount=").append(decimationCount);
    sb.append(", scheduleFailed=").append(scheduleFailed);
    sb.append(", connectivityScheduleFailed=").append(connectivityScheduleFailed);
    sb.append(", activityScheduleFailed=").append(activityScheduleFailed);
    sb.append(", deviceScheduleFailed=").append(deviceScheduleFailed);
    sb.append(", locationCount=").append(locationCount);
    sb.append(", activityCount=").append(activityCount);
    sb.append(", geofenceCount=").append(geofenceCount);
    sb.append(", profileCount=").append(profileCount);
    sb.append('}');
    return sb.toString();
  }
}
