/*
 * Callbacks IceSoundApi invokes as its service link starts and ends.
 */
package dk.obbenia.icesoundapi;

public interface IIceSoundApiListener {
    /**
     * Runs after a bound service's remote interface is obtained.
     */
    void onIceApiConnect();
    /**
     * Runs after that interface is cleared, by unbinding or by service loss.
     */
    void onIceApiDisconnect();
}
