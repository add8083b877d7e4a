/*
 * Reads a TCP socket's input stream in a loop until stop is set or the stream fails, grouping
 * bytes that arrive close together into one chunk for sendReceivedBytes. setSocket must run before
 * call, because call reads the stream that setSocket stores. After each blocking read, the loop
 * waits 99 ms and drains whatever is already available, so a reply split across packets usually
 * arrives as one chunk. End of stream or an I/O error disconnects and posts a gateway reset unless
 * stop was requested. The returned Integer tells how the loop ended.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.concurrent.Callable;

public class TCPListener extends ConnectionListener implements
      Callable<Integer> {
   private static Integer STREAM_ENDED = 1;
   private static Integer SHUTDOWN_SUCCESSFUL = 0;
   private static Integer UNKNOWN_FAILURE = -1;
   private InputStream stream;
   private final byte[] byteBuffer = new byte[1024];

   public TCPListener(Connection conn) {
      super(conn);
   }

   @Override
   public void stop() {
      stop = true;
   }

   @Override
   public Integer call() throws Exception {

      try {
         while (!stop) {
            int bytesRead;
            try {
               bytesRead = this.stream.read(byteBuffer);
               if (bytesRead == -1) {
                  // the stream has ended
                  sendGatewayReset();
                  return STREAM_ENDED;
               }
            } catch (SocketTimeoutException e) {
               // The socket read timeout makes a blocked read return here periodically, so that
               // the loop can recheck stop.
               continue;
            } catch (IOException e) {
               sendGatewayReset();
               return STREAM_ENDED;
            }

            final ByteArrayOutputStream feedbackBytes = new ByteArrayOutputStream();

            feedbackBytes.write(byteBuffer, 0, bytesRead);
            
            // The pause gives the rest of a message time to arrive before available() is checked.
            Thread.sleep(99);

            // Test for more bytes
            try {
               while (stream.available() > 0) {
                  bytesRead = stream.read(byteBuffer);
                  // Bytes already gathered are delivered before the reset, so a final reply cut
                  // off by the stream ending is not lost.
                  if (bytesRead == -1) {
                     // the stream has ended...send all feedback to the devices
                     // and return
                     sendReceivedBytes(feedbackBytes.toByteArray());
                     sendGatewayReset();
                     return STREAM_ENDED;
                  }
                  feedbackBytes.write(byteBuffer, 0, bytesRead);
               }
            } catch (SocketTimeoutException e) {
               // Do nothing...we have all the bytes
            } catch (IOException e) {
               sendGatewayReset();
               return STREAM_ENDED;
            }

            Log.d("IRULE_FEEDBACK_LISTENER",
                  "Read all the bytes from the stream : "
                        + new Date().getTime());

            sendReceivedBytes(feedbackBytes.toByteArray());

            Log.d("IRULE_FEEDBACK_LISTENER",
                  "Processed the feedback : "
                        + new Date().getTime());
         }
      } catch (Exception e) {
         // Any other exception ends the loop with UNKNOWN_FAILURE; this includes an
         // InterruptedException from the sleep.
         e.printStackTrace();
         sendGatewayReset();
         return UNKNOWN_FAILURE;
      }

      return SHUTDOWN_SUCCESSFUL;
   }

   private void sendGatewayReset() {
      // The reset is skipped after stop, so that a requested shutdown is not reported as a gateway
      // reset.
      if (!stop) {
         connection.disconnect();
         StartApplicationLaunch.updateStatusHandler.obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.RESET, 0).sendToTarget();
      }
   }

   public synchronized void setSocket(Socket sock) throws IOException {
      try {
         // Sets a read timeout of 20000 ms; a read that times out throws SocketTimeoutException,
         // which call treats as a chance to recheck stop.
         sock.setSoTimeout(10000 * 2);
         stream = sock.getInputStream();
      } catch (SocketException e) {
         Log.e("IRULE_TCP_FEEDBACK", "Unable to set socket timeout to 10 seconds", e);
         throw e;
      } catch (IOException e) {
         Log.e("IRULE_TCP_FEEDBACK", "Unable to get input stream from socket", e);
         throw e;
      }

   }
   
   public void sendReceivedBytes(byte[] bytes) {
       super.sendReceivedBytes(bytes);
   }
}
