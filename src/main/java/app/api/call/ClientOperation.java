/*
 * Abstract unit of work whose subclasses define what perform carries out.
 */
package app.api.call;

public abstract class ClientOperation {
  public abstract void perform();

}
