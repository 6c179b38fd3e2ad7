import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Mojang profile service, on 127.0.0.1: GET /users/profiles/minecraft/NAME is
 * answered with the UUID that StandInProxy gives NAME, undashed, and a name that is not a valid
 * Minecraft name (3 to 16 letters, digits or underscores) with 404, as for an unknown name.
 */
public class StandInProfileService
{
  private static final String PATH = "/users/profiles/minecraft/";
  
  public static HttpServer start(int port) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(PATH, exchange ->
    {
      String name = exchange.getRequestURI().getPath().substring(PATH.length());
      if (name.matches("\\w{3,16}"))
      {
        byte[] body = ("{\"id\":\"" + StandInProxy.uuid(name).toString().replace("-", "") + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      }
      else
      {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.start();
    return server;
  }
  
  /** Serves on the port given. */
  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]));
  }
}
