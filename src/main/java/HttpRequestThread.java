/*
 * Runs one HTTP GET on its own thread and forwards the reply to the game server. The URL is built
 * on PacketClient.gateway, with the real host passed in the X-Online-Host header. The body is read
 * byte by byte into GameCanvas.sharedBuffer, decoded as UTF-8, and sent with the login name in a
 * packet of type 4512. Any failure is dropped silently, and the stream and connection are closed
 * in finally.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestThread extends Thread {
   private final String path;
   private final String host;

   HttpRequestThread(String path, String host) {
      this.path = path;
      this.host = host;
   }

   public final void run() {
      HttpConnection connection = null;
      InputStream in = null;

      try {
         String url = "http://" + PacketClient.gateway + this.path;
         (connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true)).setRequestProperty("X-Online-Host", this.host);
         connection.setRequestProperty("Accept", "*");
         connection.setRequestMethod("GET");
         connection.getHeaderField("Set-Cookie");
         in = connection.openInputStream();
         // The buffer is static and shared, so it is emptied here before this reply is appended to
         // it.
         GameCanvas.resetTextBuffer();

         int read;
         while((read = in.read()) != -1) {
            // Each byte becomes a char from 0 to 255, so the ISO8859-1 encoding below gives back
            // the raw bytes for UTF-8 decoding.
            GameCanvas.sharedBuffer.append((char)(read));
         }

         String response = new String(GameCanvas.sharedBuffer.toString().getBytes("ISO8859-1"), "UTF-8");
         ByteArrayOutputStream packet = GameCanvas.messenger.beginPacket(4512);
         GameCanvas.messenger.writeString(packet, GameSettings.loginName);
         GameCanvas.messenger.writeString(packet, response);
         GameCanvas.messenger.sendPacket(packet);
      } catch (Exception e) {
      } finally {
         if (connection != null) {
            try {
               if (in != null) {
                  in.close();
               }
               connection.close();
            } catch (IOException e) {
            }
         }

      }

   }
}
