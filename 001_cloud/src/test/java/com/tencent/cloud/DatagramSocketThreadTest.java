/*
 * Exercises a UDP socket thread over loopback. It reserves a free port and starts the thread on
 * it, then has a peer send two datagrams and expects the listener to see each payload in order. It
 * then expects a send from the thread to reach that peer, and closing the socket to end the
 * thread.
 */
package com.tencent.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatagramSocketThreadTest {

  @Test
  public void receivesDatagramsAndRepliesToLastSender() throws Exception {
    int port;
    // Binding port 0 and closing the probe yields a free port number that the thread can then
    // bind.
    try (DatagramSocket probe = new DatagramSocket(0)) {
      port = probe.getLocalPort();
    }
    BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    DatagramSocketThread thread = new DatagramSocketThread(new DatagramSocketThread.Listener() {
      @Override
      public void onReceive(byte[] data, int len) {
        // Only the first len bytes are kept, so each queued array is exactly one payload, such as
        // 3 bytes for {1, 2, 3}.
        received.add(Arrays.copyOf(data, len));
      }

      @Override
      public void onException(Exception e) {
      }
    }, port);
    // Before the thread has started and before any datagram has arrived, the test expects sendData
    // to report false.
    assertFalse(thread.sendData(new byte[] {1}));
    thread.start();

    try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      // If no reply comes, receive below fails after 5 seconds instead of blocking for good.
      peer.setSoTimeout(5000);
      InetAddress loopback = InetAddress.getLoopbackAddress();
      peer.send(new DatagramPacket(new byte[] {1, 2, 3}, 3, loopback, port));
      peer.send(new DatagramPacket(new byte[] {4, 5}, 2, loopback, port));
      assertArrayEquals(new byte[] {1, 2, 3}, received.poll(5, TimeUnit.SECONDS));
      assertArrayEquals(new byte[] {4, 5}, received.poll(5, TimeUnit.SECONDS));

      // The thread learned the peer's address from the datagrams above, so the reply is expected
      // at that socket.
      assertTrue(thread.sendData(new byte[] {9, 8}));
      DatagramPacket reply = new DatagramPacket(new byte[16], 16);
      peer.receive(reply);
      assertEquals(2, reply.getLength());
      assertArrayEquals(new byte[] {9, 8}, Arrays.copyOf(reply.getData(), reply.getLength()));
    }

    // Closing is expected to let the thread finish; join waits at most 5 seconds before the thread
    // is checked.
    thread.closeSocket();
    thread.join(5000);
    assertFalse(thread.isAlive());
  }
}
