/*
 * Supplies the script as a stream of Strings; every combiner here carries a ScriptSource into its
 * output.
 */
package welredor.engine

internal interface ScriptSource {
    val script: io.reactivex.Observable<String>
}
