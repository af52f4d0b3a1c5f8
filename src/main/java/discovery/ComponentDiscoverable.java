/*
 * Declares a single no-argument, no-result discoverComponents operation for implementers to
 * supply.
 */
package discovery;

public interface ComponentDiscoverable {

    void discoverComponents();

}
