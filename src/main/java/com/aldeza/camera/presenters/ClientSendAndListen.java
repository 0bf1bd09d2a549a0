package com.aldeza.camera.presenters;

import android.os.Handler;
import android.os.Message;

import com.aldeza.camera.interfaces.ConfigViewImpl;
import com.aldeza.camera.utils.Logs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Broadcasts "Find Ulo" over UDP to port 8888 and forwards every reply text to the handler. Each
 * round ends on a 3-second receive timeout, and the third timeout ends the outer loop.
 */
public class ClientSendAndListen implements Runnable {

  // the system property "camera.discoveryAddress" overrides it, so runs and tests can ask a stand-in
  private String ip = System.getProperty("camera.discoveryAddress", "255.255.255.255");
  private Handler handler;
  private ConfigViewImpl listener;
  private boolean stopped;
  int count;

  public ClientSendAndListen(ConfigViewImpl listener, Handler handler) {
    this.listener = listener;
    this.handler = handler;
    this.stopped = false;
    count = 0;
  }

  @Override public void run() {
    // The flag is set by the third timeout, by an interrupt, or by any I/O or other failure.
    while (!stopped) {
      boolean run = true;
      DatagramSocket socket = null;

      try {
        try {
          socket = new DatagramSocket();
          InetAddress serverAddr = InetAddress.getByName(ip);
          DatagramPacket dp = new DatagramPacket("Find Ulo".getBytes(), "Find Ulo".length(), serverAddr, 8888);
          socket.setBroadcast(true);
          socket.send(dp);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Wait for replies to the broadcast until a receive times out
        while (run) {
          try {
            byte[] message = new byte[8000];

            DatagramPacket packet = new DatagramPacket(message, message.length);
            Logs.showLog(ClientSendAndListen.class.getCanonicalName(), "about to wait to receive");
            // Each receive waits at most 3000 ms, so a round with no replies ends after about 3 s
            // and three quiet rounds take about 9 s.
            socket.setSoTimeout(3000);
            socket.receive(packet);
            String text = new String(message, 0, packet.getLength());
            Message msg = handler.obtainMessage();
            msg.obj = text;
            handler.sendMessage(msg);
            try {
              // Short pause between replies; an interrupt here closes the socket and ends the
              // search, the outer loop with it.
              Thread.sleep(200);
            } catch (InterruptedException e) {
              Logs.showErrorLog(ClientSendAndListen.class.getCanonicalName(), e.toString());
              e.printStackTrace();
              socket.close();
              stopped = true;
              break;
            }
            Logs.showLog(ClientSendAndListen.class.getCanonicalName(), text);
          } catch (SocketTimeoutException ste) {
            Logs.showErrorLog(ClientSendAndListen.class.getCanonicalName(), ste.toString());
            // count is checked before it is incremented, so the third timeout (count 0, 1, 2)
            // stops the search.
            if (count == 2) {
              stopped = true;
            }
            count++;
            socket.close();
            // A timeout closes this round's socket; the next outer pass opens a new one and
            // broadcasts again.
            break;
          } catch (IOException e) {
            Logs.showErrorLog(ClientSendAndListen.class.getCanonicalName(), "error: " + e);
            run = false;
            stopped = true;
            socket.close();
          }
        }
      } catch (Exception e) {
        // If the socket could not be created, socket is still null here and there is none to close.
        if (socket != null) {
          socket.close();
        }
        stopped = true;
        Logs.showErrorLog(ClientSendAndListen.class.getCanonicalName(), e.toString());
      }
    }
  }
}
