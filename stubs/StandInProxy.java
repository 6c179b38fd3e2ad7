import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy, which no registry serves. It does the host's part only: it
 * loads the jars in its plugins folder with the API's own PluginManager, as the proxy does, then
 * takes typed lines. "NAME COMMAND ARGS..." runs the command as player NAME and gives back what NAME
 * is sent; "join NAME" fires a LoginEvent for NAME and gives back whether the login goes through.
 * A player has the UUID that the proxy gives in offline mode; the players named when it is started
 * hold every permission, others none. Methods that nothing calls return null or empty.
 */
public class StandInProxy extends ProxyServer
{
  private final Logger logger = Logger.getLogger("StandInProxy");
  private final PluginManager pluginManager = new PluginManager(this);
  private final File pluginsFolder;
  private final Set<String> admins;
  
  public StandInProxy(File pluginsFolder, String... admins)
  {
    this.pluginsFolder = pluginsFolder;
    this.admins = Set.of(admins);
    ProxyServer.setInstance(this);
    this.pluginManager.detectPlugins(pluginsFolder);
    this.pluginManager.loadPlugins();
    this.pluginManager.enablePlugins();
  }
  
  /** Starts in the folder "plugins"; the arguments name the players with every permission. */
  public static void main(String[] args) throws IOException
  {
    StandInProxy proxy = new StandInProxy(new File("plugins"), args);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null; line = in.readLine())
    {
      System.out.println(proxy.run(line));
    }
  }
  
  public static UUID uuid(String name)
  {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }
  
  public String run(String line)
  {
    String[] words = line.trim().split(" ", 2);
    List<String> sent = new ArrayList<>();
    if (words[0].equals("join"))
    {
      // The result is read as soon as callEvent returns and the callback does nothing, so a
      // listener that registers an intent is not waited for, unlike BungeeCord, which continues
      // the login only once every intent is done.
      LoginEvent event = this.pluginManager.callEvent(new LoginEvent(player(PendingConnection.class, words[1], sent), (result, error) -> {}));
      return event.isCancelled() ? "refused: " + ChatColor.stripColor(BaseComponent.toPlainText(event.getCancelReasonComponents())) : "joined";
    }
    // An unmatched command just gives an empty reply here, whereas BungeeCord passes it on to the
    // player's server.
    this.pluginManager.dispatchCommand(player(ProxiedPlayer.class, words[0], sent), words[1]);
    return String.join("\n", sent);
  }
  
  /** The player NAME, or its login; what it is sent goes into sent. */
  private <T> T player(Class<T> type, String name, List<String> sent)
  {
    return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
    {
      switch (method.getName())
      {
        case "getName":
          return name;
        case "getUniqueId":
          return uuid(name);
        case "hasPermission":
          return this.admins.contains(name);
        case "sendMessage":
          sent.add(ChatColor.stripColor(((BaseComponent) args[0]).toPlainText()));
          return null;
        default:
          return null;
      }
    }));
  }
  
  public PluginManager getPluginManager()
  {
    return this.pluginManager;
  }
  
  public File getPluginsFolder()
  {
    return this.pluginsFolder;
  }
  
  public Logger getLogger()
  {
    return this.logger;
  }
  
  public ProxyConfig getConfig()
  {
    // Only isLogCommands() is asked, when a command runs.
    return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProxyConfig.class }, (proxy, method, args) -> false);
  }
  
  public Collection<String> getDisabledCommands()
  {
    return Collections.emptyList();
  }
  
  public String getName()
  {
    return null;
  }
  
  public String getVersion()
  {
    return null;
  }
  
  public String getTranslation(String name, Object... args)
  {
    return null;
  }
  
  public Collection<ProxiedPlayer> getPlayers()
  {
    return Collections.emptyList();
  }
  
  public ProxiedPlayer getPlayer(String name)
  {
    return null;
  }
  
  public ProxiedPlayer getPlayer(UUID uuid)
  {
    return null;
  }
  
  public Map<String, ServerInfo> getServers()
  {
    return Collections.emptyMap();
  }
  
  public ServerInfo getServerInfo(String name)
  {
    return null;
  }
  
  public ConfigurationAdapter getConfigurationAdapter()
  {
    return null;
  }
  
  public void setConfigurationAdapter(ConfigurationAdapter adapter)
  {
  }
  
  public ReconnectHandler getReconnectHandler()
  {
    return null;
  }
  
  public void setReconnectHandler(ReconnectHandler handler)
  {
  }
  
  public void stop()
  {
  }
  
  public void stop(String reason)
  {
  }
  
  public void registerChannel(String channel)
  {
  }
  
  public void unregisterChannel(String channel)
  {
  }
  
  public Collection<String> getChannels()
  {
    return Collections.emptyList();
  }
  
  public String getGameVersion()
  {
    return null;
  }
  
  public int getProtocolVersion()
  {
    return 0;
  }
  
  public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted)
  {
    return null;
  }
  
  public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted)
  {
    return null;
  }
  
  public CommandSender getConsole()
  {
    return null;
  }
  
  public TaskScheduler getScheduler()
  {
    return null;
  }
  
  public int getOnlineCount()
  {
    return 0;
  }
  
  public void broadcast(String message)
  {
  }
  
  public void broadcast(BaseComponent... message)
  {
  }
  
  public void broadcast(BaseComponent message)
  {
  }
  
  public Collection<ProxiedPlayer> matchPlayer(String match)
  {
    return Collections.emptyList();
  }
  
  public Title createTitle()
  {
    return null;
  }
  
  public Unsafe unsafe()
  {
    return null;
  }
}
