/*
 * Stand-in for the video player wrapper library's listener interface, which no registry here
 * serves: the events a player reports to the screen that shows it.
 */
package org.videolan.vlc.listener;

public interface MediaListenerEvent {

    void eventPlayInit(boolean openClose);

    void eventPlay(boolean isPlaying);

    void eventStop(boolean isPlayError);

    void eventError(int error, boolean show);

    void eventBuffing(int event, float buffing);
}
