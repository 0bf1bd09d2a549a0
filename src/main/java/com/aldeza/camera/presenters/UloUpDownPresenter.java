/*
 * Relays between an IUloScreen view and the BluetoothFragment from getInstance(). Search, reset
 * and connection checks go to the fragment, and the fragment's enable-next and disconnect
 * callbacks come back to the view through the listener registered in the constructor.
 */
package com.aldeza.camera.presenters;

import com.aldeza.camera.interfaces.IUloScreen;
import com.aldeza.camera.interfaces.IUpDownResponse;
import com.aldeza.camera.views.BluetoothFragment;

public class UloUpDownPresenter implements IUpDownResponse {

  private IUloScreen listener;
  private BluetoothFragment fragment;

  public UloUpDownPresenter(IUloScreen listener) {
    this.listener = listener;
    fragment = BluetoothFragment.getInstance();
    fragment.setOtherListener(this);
  }

  public void startSearching(boolean check) {
    fragment.startSearching(check);
  }

  @Override public void enableNextButton(boolean isEnable) {
    listener.enableNextButton(isEnable);
  }

  @Override public void disconnected() {
    listener.disconnected();
  }

  public boolean checkConnection() {
    return fragment.getConnectionStatus();
  }

  public void reset() {
    fragment.resetUpSideDown();
  }
}
