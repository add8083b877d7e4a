/*
 * Receives UDP datagrams on the socket given to setSocket and hands each payload to
 * sendReceivedBytes on the shared executor, so processing does not hold up receiving. setSocket,
 * setPort and setHostAddress must be called before call, because the loop builds each packet from
 * hostAddress and port and receives on the socket. The loop runs until stop is set or an
 * IOException other than a socket or timeout exception occurs.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class UDPListener extends ConnectionListener implements
      Callable<Integer> {
   private static final String LOG_TAG = "UDP_LISTENER";

   private final byte[] byteBuffer = new byte[1024];
   private DatagramSocket socket;
   private int port;
   private String hostAddress;

   public UDPListener(Connection conn) {
      super(conn);
   }

   @Override
   public Integer call() throws Exception {

      while (!stop) {
         // A fresh packet restores the full 1024-byte length, which receive shrinks to the size of
         // the last datagram; longer datagrams are truncated. receive replaces the address given
         // here with the sender's address.
         final DatagramPacket packet = new DatagramPacket(byteBuffer,byteBuffer.length, new InetSocketAddress(hostAddress, port));
         try {
            socket.receive(packet);
         } catch (SocketException | SocketTimeoutException e1) {
            // Timeouts from the 5-second SO_TIMEOUT and socket exceptions both just recheck stop.
            continue;
         } catch (IOException e1) {
            Log.e(LOG_TAG, "Unexpected Failure of Receive UDP Socket", e1);
            break;
         }

         // Process the packet data on the executor so the receive loop keeps going;
         // the data is copied because the buffer is reused by the next receive
         final byte[] received = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
         try {
            GlobalApplication.executorService.execute(new Runnable() {
               @Override
               public void run() {
                  sendReceivedBytes(received);
               }
            });
         } catch (Exception e) {
            // Only a failure to submit the task is caught here; errors inside the task occur on
            // the executor thread.
            Log.e(LOG_TAG, "Error in parsing Feedback!", e);
         }
      }

      // The loop returns 0 whether it stopped on request or after an I/O failure.
      return 0;
   }

   public void setSocket(DatagramSocket sock) throws SocketException {

      try {
         socket = sock;
         socket.setSoTimeout(5000);
      } catch (SocketException e) {
         Log.e(LOG_TAG, "Unable to set socket timeout to 5s", e);
         throw e;
      }

   }

   public void setPort(int p) {
      port = p;
   }

   public void setHostAddress(String host) {
      hostAddress = host;
   }
}
