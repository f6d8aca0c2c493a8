/*
 * Runs a UDP receive loop on a fixed local port, hands each datagram to a listener and remembers
 * its sender so that sendData replies to whoever sent last. The loop blocks in receive until
 * another thread calls closeSocket, then closes the socket itself on exit. sendData returns false
 * until at least one datagram has arrived.
 */
package com.tencent.cloud;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

/** UDP信息接收线程. */
public class DatagramSocketThread extends Thread {

  private static final String TAG = "DatagramSocketThread";

  /** 数据接收监听 */
  public interface Listener {
    void onReceive(byte[] data, int len);

    void onException(Exception e);
  }

  private final Listener mListener;
  private final DatagramSocket mDatagramSocket;
  /**
   * Volatile because the receive thread writes it while sending threads read it.
   */
  private volatile SocketAddress mRemoteAddress;

  /**
   * 根据端口号创建对象.
   *
   * @param localPort 本地端口
   */
  public DatagramSocketThread(Listener listener, int localPort) throws SocketException {
    mListener = listener;
    mDatagramSocket = new DatagramSocket(localPort);
  }

  /**
   * 发送数据包
   *
   * @param buffer 待发送数据
   * @return true-成功 false-失败,原因为远端未进行过发送
   * @throws IOException 发送异常
   */
  public boolean sendData(byte[] buffer) throws IOException {
    SocketAddress remoteAddress = mRemoteAddress;
    if (remoteAddress == null) {
      Log.w(TAG, "sendData() remoteAddress=null");
      return false;
    }
    mDatagramSocket.send(new DatagramPacket(buffer, buffer.length, remoteAddress));
    Log.d(TAG, "send data(len:" + buffer.length + ")");
    return true;
  }

  @Override
  public void run() {
    Log.i(TAG, "run() start");
    final int BUFFER_SIZE = 4096;
    byte[] buffer = new byte[BUFFER_SIZE];
    while (true) {
      Exception receiveException = null;
      DatagramPacket packet = new DatagramPacket(buffer, BUFFER_SIZE);
      try {
        // 本call为blocking call,线程会阻塞在此,可通过调用mDatagramSocket的close接口中断
        mDatagramSocket.receive(packet);
      } catch (SocketException e) {
        // socket异常退出线程
        Log.e(TAG, "run() e=" + e.getMessage());
        // Closing the socket from closeSocket makes receive throw this, which is how the loop
        // ends.
        break;
      } catch (IOException e) {
        // 收包异常(忽略)继续线程
        Log.e(TAG, "run() e=" + e.getMessage());
        receiveException = e;
      }
      if (receiveException != null) {
        mListener.onException(receiveException);
      } else if (isInterrupted()) {
        // Interruption is only checked after a packet arrives, so interrupt alone does not unblock
        // a waiting receive.
        Log.i(TAG, "run() thread interrupted.");
        break;
      } else {
        mRemoteAddress = packet.getSocketAddress();
        // The same 4096-byte buffer is reused, so the listener must copy the data before the next
        // receive overwrites it.
        mListener.onReceive(packet.getData(), packet.getLength());
      }
    }

    closeSocket();
    Log.i(TAG, "run() end");
  }

  public void closeSocket() {
    // 关闭socket,中断阻塞在receive()中的线程
    Log.i(TAG, "close socket.");
    mDatagramSocket.close();
  }
}
