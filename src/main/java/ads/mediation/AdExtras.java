package ads.mediation;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import java.util.HashMap;

/**
 * 用于向广告适配器传递设置和控制信息的 Map。
 *
 */
@Deprecated
public final class AdExtras implements extras.AdNetworkExtras {
  /*
   * 扩展参数。
   */
  public final HashMap<String, Object> extras = new HashMap<String, Object>();

  /**
   * 设置额外内容。
   *
   * @param name Extra 的键。
   * @param value Extra 的值。
   */
  public void setExtra(@RecentlyNonNull String name, @RecentlyNonNull Object value) {
    // Reusing a name replaces its earlier value. The map is public, so callers can also change it
    // directly.
    extras.put(name, value);
  }

  /**
   * 检索具有指定键名称的额外内容。
   *
   * @param name 要检索的 Extra 的键。
   * @return 与提供的键关联的 Extra。
   */
  @RecentlyNullable
  public Object getExtra(@RecentlyNonNull String name) {
    // Returns null when nothing was set under this name.
    return extras.get(name);
  }
}
