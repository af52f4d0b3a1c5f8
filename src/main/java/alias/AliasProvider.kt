package alias

/**
 * A source of one alias of the user (for example the advertising id), under [tag]. The engine
 * attaches itself with [attach]; a value set before that is handed over when it attaches.
 */
abstract class AliasProvider(val tag: String) {

  /**
   * Receives the alias (null when it is cleared) and the errors of this provider.
   */
  interface Listener {
    fun onAlias(tag: String, identity: String?)
    fun onError(tag: String, error: Throwable)
  }

  private var listener: Listener? = null
  private var pending: (() -> Unit)? = null

  @Synchronized
  fun attach(listener: Listener) {
    this.listener = listener
    // Runs under the lock on the attaching thread, before any later call can be delivered.
    pending?.invoke()
    pending = null
  }

  protected fun setAlias(identity: String?) = deliver { it.onAlias(tag, identity) }

  protected fun clearAlias() = deliver { it.onAlias(tag, null) }

  protected fun reportError(error: Throwable) = deliver { it.onError(tag, error) }

  @Synchronized
  private fun deliver(call: (Listener) -> Unit) {
    val current = listener
    // Only the latest call made before attach is kept; an earlier one is replaced.
    if (current != null) call(current) else pending = { listener?.let(call) }
  }
}
