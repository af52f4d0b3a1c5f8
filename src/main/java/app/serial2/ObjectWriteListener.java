/*
 * Callbacks around writing each object, giving stream positions before and after.
 */
package app.serial2;

public interface ObjectWriteListener {

    void objectHasBeenWritten(Object written, int oldPos, int newPos);

    void objectWillBeWritten(Object toWrite, int streamPosition);
}
