/*
 * Finds devices on the local network. A background thread running ClientSendAndListen broadcasts a
 * request and posts each reply to the handler, which either shows the reply to the view or stores
 * it as a remote entry. After 11 seconds a main-thread timer interrupts the search, shows any
 * stored remote entries and hides the progress indicator.
 */
package com.aldeza.camera.presenters;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldeza.camera.interfaces.ConfigViewImpl;
import com.aldeza.camera.interfaces.IConfigView;
import com.aldeza.camera.prefrences.RemoteUloPreferences;
import com.aldeza.camera.utils.Logs;

import java.util.Iterator;
import java.util.List;

public class ConfigPresenter implements ConfigViewImpl {

  private IConfigView listener;
  private Thread udpConnect;

  public ConfigPresenter(IConfigView listener) {
    this.listener = listener;
    // udp to get ulo ip

    udpConnect = new Thread(new ClientSendAndListen(this, handler));
    // The handler field is already set at this point, because field initializers run before the
    // constructor body.
    udpConnect.start();
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override public void run() {
        Logs.showLog(ConfigPresenter.class.getCanonicalName(), "Timeout Exception 10 second completed in UDP search");
        udpConnect.interrupt();
        if (isRemoteUlos()) {
          showRemoteUlos();
        }
        listener.hideProgress(0);
      }
    }, 11000);
  }

  @Override public void sendUlo(String text) {
    listener.showUloDevices(text);
  }

  /**
   * It is built without an explicit Looper, so it handles messages on the thread that creates this
   * presenter.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String uloNetworkString = (String) msg.obj;
      if (!uloNetworkString.contains("RemoteUlo:")) {
        sendUlo(uloNetworkString);
      } else {
        RemoteUloPreferences.getInstance().storeRemoteUlo(uloNetworkString);
      }
    }
  };

  private boolean isRemoteUlos() {
    return !RemoteUloPreferences.getInstance().isEmpty();
  }

  private void showRemoteUlos() {
    List<String> values = RemoteUloPreferences.getInstance().getValuesAsStringList();
    for (Iterator<String> iter = values.iterator(); iter.hasNext(); ) {
      String item = iter.next();
      sendUlo(item);
    }
  }
}
