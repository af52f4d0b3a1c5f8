package app.api.call;

/**
 * Holds a reference to the {@link PendingResultsRegistry} it belongs to.
 */
public final class ResultsOwnerRef {
  public final PendingResultsRegistry registry;

  public ResultsOwnerRef(PendingResultsRegistry results) {
    this.registry = results;
  }

}
