/*
 * Callback interface that hands one byte value to its implementer.
 */
package e.a.a.call;

public interface ByteEventListener {
    void onByteEvent(byte p_byValue);
}
