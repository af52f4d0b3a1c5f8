/*
 * Pairs a container name with its list of ContainerClientPoi entries; the constructor stores the
 * list reference without copying it.
 */
package app.poi;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.List;

public class PoiContainer {

  public final String name;
  public final List<ContainerClientPoi> pois;

  public PoiContainer(String name, List<ContainerClientPoi> pois) {
    this.name = name;
    this.pois = pois;
  }
}
