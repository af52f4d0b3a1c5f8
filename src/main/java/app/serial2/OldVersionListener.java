/*
 * Single callback that receives an object reported as read in an old version.
 */
package app.serial2;

public interface OldVersionListener {

    void onOldVersionRead(Object obj);
}
